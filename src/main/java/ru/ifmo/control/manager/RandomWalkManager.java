/*
 * Random decisions for a state machine: random returns 0 to 99, and p and q return true with
 * probability 1 - data.p and 1 - data.q.
 */
package ru.ifmo.control.manager;

import com.evelopers.dalrilor.runtime.context.StateMachineContext;

import java.util.Random;

public class RandomWalkManager extends Manager {
	
	private int factor = 100;
	
	private Random rand = new Random();
	
	public int random(StateMachineContext context) {
		return rand.nextInt(factor);
	}

	public boolean p(StateMachineContext context) {
		// nextDouble lies in [0, 1), so for example data.p = 0.3 gives true about 70% of the time.
		if (rand.nextDouble() > data.p)
			return true;
		return false;
	}

	public boolean q(StateMachineContext context) {
		if (rand.nextDouble() > data.q)
			return true;
		return false;
	}

}
