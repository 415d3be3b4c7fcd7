/*
 * Holds the single engine that runs the game-level state machine and lets any code send events to
 * it. Only the engine from the first init is kept. setGameData hands the shared GameData to that
 * engine's controlled objects o1, o2 and o3.
 */
package ru.ifmo.control.event;

import com.evelopers.common.exception.CommonException;
import com.evelopers.dalrilor.core.stateworks.Event;
import com.evelopers.dalrilor.runtime.EventProvider;
import com.evelopers.dalrilor.runtime.ModelEngine;
import com.evelopers.dalrilor.runtime.context.Parameter;
import com.evelopers.dalrilor.runtime.context.StateMachineContextImpl;

import ru.ifmo.control.GameData;
import ru.ifmo.control.manager.Manager;

public class GameEventProvider implements EventProvider {
	
	private static ModelEngine engine;

	@Override
	public void dispose() {

	}

	@Override
	public void init(ModelEngine engine) throws CommonException {
		// The first engine wins; engines passed to later init calls are ignored.
		if (GameEventProvider.engine != null)
			return;
		GameEventProvider.engine = engine;
	}
	
	public static void fireEventAndWait(String eventName, Parameter... parameter) {
		// An event fired before init is dropped without notice.
		if (engine != null)
			engine.getEventManager().handleAndWait(new Event(eventName, parameter), StateMachineContextImpl.create());
	}
	
	public static void fireEventLater(String eventName, Parameter... parameter) {
		if (engine != null)
			engine.getEventManager().handle(new Event(eventName, parameter), StateMachineContextImpl.create());
	}
	
	/**
	 * Unlike the fire methods this does not check for a null engine, and o1, o2 and o3 must each
	 * be a Manager, or the cast throws ClassCastException.
	 */
	public static void setGameData(GameData data) {
		((Manager) engine.getControlledObjectsManager().getControlledObject("o1")).setData(data);
		((Manager) engine.getControlledObjectsManager().getControlledObject("o2")).setData(data);
		((Manager) engine.getControlledObjectsManager().getControlledObject("o3")).setData(data);
	}

}
