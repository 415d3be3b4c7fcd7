/*
 * Stand-in for the state-machine runtime (stubs/, see README): a controlled object that counts.
 */
package com.evelopers.dalrilor.adapter.standalone.co;

import com.evelopers.dalrilor.runtime.ControlledObject;
import com.evelopers.dalrilor.runtime.context.StateMachineContext;

public class Counter implements ControlledObject {
	private int count = 0;

	public int x4(StateMachineContext context) {
		return count;
	}

	public void z1(StateMachineContext context) {
		count = 0;
	}

	public void z2(StateMachineContext context) {
		count++;
	}
}
