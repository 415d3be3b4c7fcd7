/*
 * Stand-in for the state-machine runtime (stubs/, see README): what the actions get with each
 * event.
 */
package com.evelopers.dalrilor.runtime.context;

public interface StateMachineContext {
	EventContext getEventContext();
}
