/*
 * Stand-in for the state-machine runtime (stubs/, see README): processes each event on the
 * caller's thread.
 */
package com.evelopers.dalrilor.runtime;

import com.evelopers.dalrilor.core.stateworks.Event;
import com.evelopers.dalrilor.runtime.context.StateMachineContext;

public class StrictHandler extends EventManager {
	public void handle(Event event, StateMachineContext context) {
		handleAndWait(event, context);
	}

	public void handleAndWait(Event event, StateMachineContext context) {
		checkRunning();
		engine.process(event, context);
	}
}
