/*
 * Stand-in for the state-machine runtime (stubs/, see README): receives the SystemException that
 * an event ended in.
 */
package com.evelopers.dalrilor.runtime;

import com.evelopers.common.exception.SystemException;
import com.evelopers.dalrilor.runtime.context.StateMachineContext;

public interface ExceptionHandler {
	void handleException(StateMachineContext context, SystemException e);
}
