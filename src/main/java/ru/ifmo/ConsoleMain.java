/*
 * Entry point that builds the game's model engine with the same true flag the applet uses, then
 * starts it.
 */
package ru.ifmo;

import com.evelopers.dalrilor.runtime.ModelEngine;

import dalrilor.GameModelEventProcessor;

public class ConsoleMain {
	public static void main(String[] args) throws Exception {
		ModelEngine engine = GameModelEventProcessor.createModelEngine(true);
		engine.start();
	}

}
