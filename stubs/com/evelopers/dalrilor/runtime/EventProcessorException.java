/*
 * Stand-in for the state-machine runtime (stubs/, see README): the error of a model: an unknown
 * machine, state or event.
 */
package com.evelopers.dalrilor.runtime;

import com.evelopers.common.exception.SystemException;

public class EventProcessorException extends SystemException {
	public EventProcessorException(String message) {
		super(message);
	}
}
