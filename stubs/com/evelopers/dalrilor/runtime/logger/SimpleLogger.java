/*
 * Stand-in for the state-machine runtime (stubs/, see README): a listener that writes each step of
 * the model as one line at info level.
 */
package com.evelopers.dalrilor.runtime.logger;

import com.evelopers.dalrilor.runtime.EventProcessorListener;

import org.apache.commons.logging.Log;

public class SimpleLogger implements EventProcessorListener {
	private final Log log;

	public SimpleLogger(Log log) {
		this.log = log;
	}

	public void handleNotification(String message) {
		log.info(message);
	}
}
