/*
 * Stand-in for the state-machine runtime (stubs/, see README): the controlled objects of a model
 * by name.
 */
package com.evelopers.dalrilor.runtime;

public interface ControlledObjectsMap {
	ControlledObject getControlledObject(String name);
}
