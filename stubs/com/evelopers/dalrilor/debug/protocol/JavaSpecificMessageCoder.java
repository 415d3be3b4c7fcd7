/*
 * Stand-in for the state-machine runtime (stubs/, see README): the message coder of the model
 * debugger, which serves an outside IDE and is not part of this program.
 */
package com.evelopers.dalrilor.debug.protocol;

public class JavaSpecificMessageCoder {
}
