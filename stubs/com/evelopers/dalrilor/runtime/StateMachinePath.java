/*
 * Stand-in for the state-machine runtime (stubs/, see README): where a machine runs: the root, or
 * nested in a state of the machine at the parent path.
 */
package com.evelopers.dalrilor.runtime;

import java.util.Objects;

public class StateMachinePath {
	private final StateMachinePath parent;
	private final String state;
	private final String stateMachine;

	public StateMachinePath(String stateMachine) {
		this(null, null, stateMachine);
	}

	public StateMachinePath(StateMachinePath parent, String state, String stateMachine) {
		this.parent = parent;
		this.state = state;
		this.stateMachine = stateMachine;
	}

	public String getStateMachine() {
		return stateMachine;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StateMachinePath)) return false;
		StateMachinePath p = (StateMachinePath) o;
		return Objects.equals(parent, p.parent) && Objects.equals(state, p.state)
				&& Objects.equals(stateMachine, p.stateMachine);
	}

	@Override
	public int hashCode() {
		return Objects.hash(parent, state, stateMachine);
	}

	@Override
	public String toString() {
		return parent == null ? stateMachine : parent + "/" + state + "/" + stateMachine;
	}
}
