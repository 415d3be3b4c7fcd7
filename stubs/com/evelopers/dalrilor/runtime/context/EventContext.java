/*
 * Stand-in for the state-machine runtime (stubs/, see README): the event a context is processing,
 * whose parameters the actions read by name.
 */
package com.evelopers.dalrilor.runtime.context;

import com.evelopers.dalrilor.core.stateworks.Event;

public class EventContext {
	private Event event = Event.NO_EVENT;

	public void setEvent(Event event) {
		this.event = event;
	}

	/**
	 * The value of the event's parameter with this name, or null when it has none.
	 */
	public Object getParameter(String name) {
		for (Parameter parameter : event.getParameters()) {
			if (parameter.getName().equals(name)) {
				return parameter.getValue();
			}
		}
		return null;
	}
}
