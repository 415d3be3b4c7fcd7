/*
 * Stand-in for the state-machine runtime (stubs/, see README): a model's machines, their root, top
 * and final configurations, and where each machine's configurations are kept.
 */
package com.evelopers.dalrilor.runtime;

public interface ModelStructure {
	StateMachinePath getRootPath() throws EventProcessorException;

	StateMachineConfigManager getConfigManager(String stateMachine) throws EventProcessorException;

	StateMachineConfig getTopConfig(String stateMachine) throws EventProcessorException;

	boolean isFinal(String stateMachine, StateMachineConfig config) throws EventProcessorException;
}
