/*
 * Stand-in for the state-machine runtime (stubs/, see README): runs one model. Events go through
 * its event manager to the root machine, one at a time; when the root machine reaches a final
 * state, the engine disposes its providers and objects and takes no more events.
 */
package com.evelopers.dalrilor.runtime;

import com.evelopers.common.exception.CommonException;
import com.evelopers.common.exception.SystemException;
import com.evelopers.dalrilor.core.stateworks.Event;
import com.evelopers.dalrilor.runtime.context.StateMachineContext;
import com.evelopers.dalrilor.runtime.context.StateMachineContextImpl;

public class ModelEngine {
	private final EventManager eventManager;
	private final AbstractEventProcessor eventProcessor;
	private final ControlledObjectsManager controlledObjectsManager;
	private final EventProvidersManager eventProvidersManager;
	private volatile boolean stopped = false;

	private ModelEngine(EventManager eventManager, AbstractEventProcessor eventProcessor,
			ControlledObjectsManager controlledObjectsManager,
			EventProvidersManager eventProvidersManager) {
		this.eventManager = eventManager;
		this.eventProcessor = eventProcessor;
		this.controlledObjectsManager = controlledObjectsManager;
		this.eventProvidersManager = eventProvidersManager;
		eventManager.engine = this;
	}

	/**
	 * The processor gets its controlled objects at once, so they are created here.
	 */
	public static ModelEngine createStandAlone(EventManager eventManager,
			AbstractEventProcessor eventProcessor,
			ControlledObjectsManager controlledObjectsManager,
			EventProvidersManager eventProvidersManager) throws CommonException {
		eventProcessor.setControlledObjectsMap(controlledObjectsManager);
		return new ModelEngine(eventManager, eventProcessor, controlledObjectsManager,
				eventProvidersManager);
	}

	/**
	 * Inits the controlled objects, then the event providers, then brings the root machine from
	 * its top configuration to a stable state.
	 */
	public synchronized void start() throws CommonException {
		controlledObjectsManager.init(this);
		eventProvidersManager.init(this);
		eventProcessor.enterTop(StateMachineContextImpl.create(),
				eventProcessor.getModelStructure().getRootPath());
	}

	synchronized void process(Event event, StateMachineContext context) {
		if (stopped) return;
		context.getEventContext().setEvent(event);
		try {
			StateMachinePath root = eventProcessor.getModelStructure().getRootPath();
			StateMachineConfig config = eventProcessor.process(event, context, root);
			if (eventProcessor.getModelStructure().isFinal(root.getStateMachine(), config)) {
				stopped = true;
				eventProvidersManager.dispose();
				controlledObjectsManager.dispose();
			}
		} catch (SystemException e) {
			eventProcessor.handleException(context, e);
		}
	}

	boolean isStopped() {
		return stopped;
	}

	public EventManager getEventManager() {
		return eventManager;
	}

	public ControlledObjectsManager getControlledObjectsManager() {
		return controlledObjectsManager;
	}

	public AbstractEventProcessor getEventProcessor() {
		return eventProcessor;
	}
}
