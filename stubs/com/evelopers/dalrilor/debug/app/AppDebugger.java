/*
 * Stand-in for the state-machine runtime (stubs/, see README): the model debugger serves an
 * outside IDE, which this program does not have. It says so, and the model runs on.
 */
package com.evelopers.dalrilor.debug.app;

import com.evelopers.dalrilor.debug.protocol.JavaSpecificMessageCoder;
import com.evelopers.dalrilor.runtime.ModelEngine;

public class AppDebugger {
	private final int port;

	public AppDebugger(int port, boolean suspend, JavaSpecificMessageCoder coder,
			ModelEngine engine) {
		this.port = port;
	}

	public void start() {
		System.err.println("Model debugger stand-in on port " + port
				+ ": no debugger is attached, the model runs on.");
	}
}
