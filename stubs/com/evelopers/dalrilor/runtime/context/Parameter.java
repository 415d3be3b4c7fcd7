/*
 * Stand-in for the state-machine runtime (stubs/, see README): a named value sent with an event.
 */
package com.evelopers.dalrilor.runtime.context;

public class Parameter {
	private final String name;
	private final Object value;

	public Parameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
