/*
 * Stand-in for the state-machine runtime (stubs/, see README): the checked exception that the
 * engine's start and creation throw.
 */
package com.evelopers.common.exception;

public class CommonException extends Exception {
	public CommonException(String message) {
		super(message);
	}

	public CommonException(String message, Throwable cause) {
		super(message, cause);
	}
}
