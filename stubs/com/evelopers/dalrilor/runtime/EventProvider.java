/*
 * Stand-in for the state-machine runtime (stubs/, see README): a source of events for an engine.
 */
package com.evelopers.dalrilor.runtime;

import com.evelopers.common.exception.CommonException;

public interface EventProvider {
	void init(ModelEngine engine) throws CommonException;

	void dispose();
}
