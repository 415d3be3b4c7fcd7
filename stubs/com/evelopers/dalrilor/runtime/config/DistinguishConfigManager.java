/*
 * Stand-in for the state-machine runtime (stubs/, see README): keeps the configuration of each
 * path of one machine apart.
 */
package com.evelopers.dalrilor.runtime.config;

import com.evelopers.dalrilor.runtime.StateMachineConfig;
import com.evelopers.dalrilor.runtime.StateMachineConfigManager;
import com.evelopers.dalrilor.runtime.StateMachinePath;

import java.util.HashMap;
import java.util.Map;

public class DistinguishConfigManager implements StateMachineConfigManager {
	private final Map<StateMachinePath, StateMachineConfig> configs =
		new HashMap<StateMachinePath, StateMachineConfig>();

	public StateMachineConfig getConfig(StateMachinePath path) {
		return configs.get(path);
	}

	public void setConfig(StateMachinePath path, StateMachineConfig config) {
		configs.put(path, config);
	}
}
