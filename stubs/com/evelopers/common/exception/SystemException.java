/*
 * Stand-in for the state-machine runtime (stubs/, see README): the exception that the generated
 * models throw from a transition, either with a message or wrapping what an action threw.
 */
package com.evelopers.common.exception;

public class SystemException extends CommonException {
	public SystemException(String message) {
		super(message);
	}

	public SystemException(Throwable cause) {
		super(null, cause);
	}

	/**
	 * The messages of this exception and of its causes, outermost first.
	 */
	public String getChainedMessage() {
		StringBuilder text = new StringBuilder();
		for (Throwable t = this; t != null; t = t.getCause()) {
			if (t.getMessage() != null) {
				text.append(text.length() > 0 ? ": " : "").append(t.getMessage());
			}
		}
		return text.toString();
	}

	/**
	 * The innermost cause, or this exception when it has none.
	 */
	public Throwable getRootException() {
		Throwable root = this;
		while (root.getCause() != null) {
			root = root.getCause();
		}
		return root;
	}
}
