/*
 * Stand-in for the state-machine runtime (stubs/, see README): takes the events for one engine.
 * Once the engine has stopped, it refuses them.
 */
package com.evelopers.dalrilor.runtime;

import com.evelopers.dalrilor.core.stateworks.Event;
import com.evelopers.dalrilor.runtime.context.StateMachineContext;

public abstract class EventManager {
	ModelEngine engine;

	/**
	 * May return before the event is processed.
	 */
	public abstract void handle(Event event, StateMachineContext context);

	/**
	 * Returns once the event is processed.
	 */
	public abstract void handleAndWait(Event event, StateMachineContext context);

	void checkRunning() {
		if (engine.isStopped()) {
			throw new IllegalStateException("The model engine has stopped");
		}
	}
}
