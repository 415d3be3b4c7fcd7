/*
 * Stand-in for the state-machine runtime (stubs/, see README): the base of the generated models.
 * It keeps the configuration of each machine at each path, and hands each step of a model to the
 * listeners and each failed event to the exception handlers.
 */
package com.evelopers.dalrilor.runtime;

import com.evelopers.common.exception.SystemException;
import com.evelopers.dalrilor.core.stateworks.Event;
import com.evelopers.dalrilor.runtime.context.StateMachineContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractEventProcessor {
	private final List<EventProcessorListener> listeners =
		new CopyOnWriteArrayList<EventProcessorListener>();
	private final List<ExceptionHandler> exceptionHandlers =
		new CopyOnWriteArrayList<ExceptionHandler>();

	/**
	 * The models override this to look up their controlled objects.
	 */
	public void setControlledObjectsMap(ControlledObjectsMap controlledObjectsMap) {
	}

	public abstract ModelStructure getModelStructure();

	protected abstract StateMachineConfig process(Event event, StateMachineContext context,
			StateMachinePath path, StateMachineConfig config) throws SystemException;

	protected abstract StateMachineConfig transiteToStableState(StateMachineContext context,
			StateMachinePath path, StateMachineConfig config) throws SystemException;

	/**
	 * Processes the event in the machine at the path, from the configuration stored there. The
	 * first time, that is the machine's top configuration brought to a stable state. A nested
	 * machine keeps its configuration while its parent state is left.
	 */
	protected StateMachineConfig process(Event event, StateMachineContext context,
			StateMachinePath path) throws SystemException {
		StateMachineConfig config = getModelStructure().getConfigManager(path.getStateMachine())
				.getConfig(path);
		if (config == null) {
			config = enterTop(context, path);
		}
		config = process(event, context, path, config);
		getModelStructure().getConfigManager(path.getStateMachine()).setConfig(path, config);
		return config;
	}

	StateMachineConfig enterTop(StateMachineContext context, StateMachinePath path)
			throws SystemException {
		String machine = path.getStateMachine();
		StateMachineConfig config =
			transiteToStableState(context, path, getModelStructure().getTopConfig(machine));
		getModelStructure().getConfigManager(machine).setConfig(path, config);
		return config;
	}

	public void addEventProcessorListener(EventProcessorListener listener) {
		listeners.add(listener);
	}

	public void addExceptionHandler(ExceptionHandler handler) {
		exceptionHandlers.add(handler);
	}

	/**
	 * Without a handler, the stack trace is printed.
	 */
	void handleException(StateMachineContext context, SystemException e) {
		if (exceptionHandlers.isEmpty()) {
			e.printStackTrace();
		}
		for (ExceptionHandler handler : exceptionHandlers) {
			handler.handleException(context, e);
		}
	}

	private void notifyListeners(String format, Object... args) {
		if (listeners.isEmpty()) return;
		String message = String.format(format, args);
		for (EventProcessorListener listener : listeners) {
			listener.handleNotification(message);
		}
	}

	protected void fireComeToState(StateMachineContext context, StateMachinePath path,
			String state) {
		notifyListeners("%s: come to state [%s]", path, state);
	}

	protected void fireTransitionCandidate(StateMachineContext context, StateMachinePath path,
			String state, Event event, String transition) {
		notifyListeners("%s: in [%s] on %s, candidate transition [%s]", path, state,
				event.getName(), transition);
	}

	protected void fireTransitionFound(StateMachineContext context, StateMachinePath path,
			String state, Event event, String transition) {
		notifyListeners("%s: in [%s] on %s, transition [%s]", path, state, event.getName(),
				transition);
	}

	protected void fireBeforeInputActionExecution(StateMachineContext context,
			StateMachinePath path, String transition, String action) {
		notifyListeners("%s: [%s] calls input action %s", path, transition, action);
	}

	protected void fireAfterInputActionExecution(StateMachineContext context,
			StateMachinePath path, String transition, String action, Object value) {
		notifyListeners("%s: [%s] input action %s = %s", path, transition, action, value);
	}

	protected void fireBeforeOutputActionExecution(StateMachineContext context,
			StateMachinePath path, String transition, String action) {
		notifyListeners("%s: [%s] calls output action %s", path, transition, action);
	}

	protected void fireAfterOutputActionExecution(StateMachineContext context,
			StateMachinePath path, String transition, String action) {
		notifyListeners("%s: [%s] output action %s done", path, transition, action);
	}

	protected void fireBeforeSubmachineExecution(StateMachineContext context, Event event,
			StateMachinePath path, String state, String stateMachine) {
		notifyListeners("%s: in [%s] on %s, runs submachine %s", path, state, event.getName(),
				stateMachine);
	}

	protected void fireAfterSubmachineExecution(StateMachineContext context, Event event,
			StateMachinePath path, String state, String stateMachine) {
		notifyListeners("%s: in [%s] on %s, submachine %s done", path, state, event.getName(),
				stateMachine);
	}
}
