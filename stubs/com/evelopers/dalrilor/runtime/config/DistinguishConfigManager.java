/*
 * Stand-in for the state-machine runtime (stubs/, see README): keeps the configuration of each
 * path of one machine apart.
 */
package com.evelopers.dalrilor.runtime.config;

import com.evelopers.dalrilor.runtime.StateMachineConfig;
import com.evelopers.dalrilor.runtime.StateMachineConfigManager;
import com.evelopers.dalrilor.runtime.StateMachinePath;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistinguishConfigManager implements StateMachineConfigManager {
	/**
	 * Written by the engine's thread, and may be read from others.
	 */
	private final Map<StateMachinePath, StateMachineConfig> configs =
		new ConcurrentHashMap<StateMachinePath, StateMachineConfig>();

	public StateMachineConfig getConfig(StateMachinePath path) {
		return configs.get(path);
	}

	public void setConfig(StateMachinePath path, StateMachineConfig config) {
		configs.put(path, config);
	}
}
