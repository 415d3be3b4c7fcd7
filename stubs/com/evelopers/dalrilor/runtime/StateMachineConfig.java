/*
 * Stand-in for the state-machine runtime (stubs/, see README): the active state of one machine.
 */
package com.evelopers.dalrilor.runtime;

public class StateMachineConfig {
	private final String activeState;

	public StateMachineConfig(String activeState) {
		this.activeState = activeState;
	}

	public String getActiveState() {
		return activeState;
	}
}
