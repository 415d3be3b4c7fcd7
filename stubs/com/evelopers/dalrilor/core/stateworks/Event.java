/*
 * Stand-in for the state-machine runtime (stubs/, see README): a named event with the parameters
 * sent with it.
 */
package com.evelopers.dalrilor.core.stateworks;

import com.evelopers.dalrilor.runtime.context.Parameter;

public class Event {
	/**
	 * Stands for the missing event of a transition that fires without one.
	 */
	public static final Event NO_EVENT = new Event("@NoEvent@");

	private final String name;
	private final Parameter[] parameters;

	public Event(String name, Parameter... parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public Parameter[] getParameters() {
		return parameters;
	}
}
