/*
 * Stand-in for the state-machine runtime (stubs/, see README): the context that is sent with each
 * event.
 */
package com.evelopers.dalrilor.runtime.context;

public class StateMachineContextImpl implements StateMachineContext {
	private final EventContext eventContext = new EventContext();

	public static StateMachineContext create() {
		return new StateMachineContextImpl();
	}

	public EventContext getEventContext() {
		return eventContext;
	}
}
