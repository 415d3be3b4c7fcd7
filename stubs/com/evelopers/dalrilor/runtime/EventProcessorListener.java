/*
 * Stand-in for the state-machine runtime (stubs/, see README): hears each step of an event
 * processor, one line a step.
 */
package com.evelopers.dalrilor.runtime;

public interface EventProcessorListener {
	void handleNotification(String message);
}
