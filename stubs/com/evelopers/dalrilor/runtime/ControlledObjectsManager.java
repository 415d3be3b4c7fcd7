/*
 * Stand-in for the state-machine runtime (stubs/, see README): holds a model's controlled objects
 * for the engine.
 */
package com.evelopers.dalrilor.runtime;

import com.evelopers.common.exception.CommonException;

public interface ControlledObjectsManager extends ControlledObjectsMap {
	void init(ModelEngine engine) throws CommonException;

	void dispose();
}
