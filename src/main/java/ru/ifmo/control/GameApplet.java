/*
 * Applet host that fits the game GUI into the page and runs the model engine through the applet's
 * init, start and stop calls. Each call that fails with a CommonException exits the process with
 * status 1.
 */
package ru.ifmo.control;

import com.evelopers.common.exception.CommonException;
import com.evelopers.dalrilor.runtime.ModelEngine;

import javax.swing.JApplet;

import ru.ifmo.control.event.UserEventProvider;

import dalrilor.GameModelEventProcessor;

public class GameApplet extends JApplet {
	private ModelEngine engine;
	@Override
	public void init() {
		// The GUI is built first. Building it creates the DrawPane and its GameData, before the
		// engine exists.
		GameGUI.initApplet(this);
		try {
			engine = GameModelEventProcessor.createModelEngine(true);
		} catch (CommonException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	@Override
	public void start() {
		try {
			engine.start();
		} catch (CommonException ex) {
			ex.printStackTrace();
			System.exit(1);
		}
	}
	
	@Override
	public void stop() {
		try {
			// This event is fired and waited for before the applet stops. If it throws
			// IllegalStateException, the process exits with status 0.
			UserEventProvider.fireEventAndWait("e4");
		} catch (IllegalStateException e) {
			System.exit(0);
		}
	}
}
