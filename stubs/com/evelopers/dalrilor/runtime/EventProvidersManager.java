/*
 * Stand-in for the state-machine runtime (stubs/, see README): holds a model's event providers for
 * the engine.
 */
package com.evelopers.dalrilor.runtime;

import com.evelopers.common.exception.CommonException;

public interface EventProvidersManager {
	void init(ModelEngine engine) throws CommonException;

	void dispose();

	EventProvider getEventProvider(String name);
}
