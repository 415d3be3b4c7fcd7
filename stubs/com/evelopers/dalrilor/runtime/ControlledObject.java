/*
 * Stand-in for the state-machine runtime (stubs/, see README): a controlled object, whose xN and
 * zN methods the models call as input and output actions.
 */
package com.evelopers.dalrilor.runtime;

public interface ControlledObject {
}
