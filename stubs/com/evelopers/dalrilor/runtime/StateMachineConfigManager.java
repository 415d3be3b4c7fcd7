/*
 * Stand-in for the state-machine runtime (stubs/, see README): keeps the current configuration of
 * each path of one machine.
 */
package com.evelopers.dalrilor.runtime;

public interface StateMachineConfigManager {
	/**
	 * The configuration stored for the path, or null before the first.
	 */
	StateMachineConfig getConfig(StateMachinePath path);

	void setConfig(StateMachinePath path, StateMachineConfig config);
}
