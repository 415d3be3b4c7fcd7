/*
 * Controlled object for the drawing state machine. Its constructor shows the main window, its init
 * binds the shared GameData and starts every model engine and the tick timer, and its actions
 * repaint the pane and switch the score display mode.
 */
package ru.ifmo.control.manager;

import com.evelopers.common.exception.CommonException;
import com.evelopers.dalrilor.runtime.ModelEngine;
import com.evelopers.dalrilor.runtime.context.StateMachineContext;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import ru.ifmo.control.DrawPane;
import ru.ifmo.control.GameGUI;
import ru.ifmo.control.event.ConfigurableTimer;
import ru.ifmo.control.event.GameEventProvider;

public class DrawManager extends Manager {
	
	public DrawManager() {
        final JFrame gui = GameGUI.createJFrame();
        if (gui != null)
        {
        	try {
        		// invokeAndWait blocks until the window has been made visible on the event
        		// dispatch thread, and it throws an Error if called from that thread.
        		SwingUtilities.invokeAndWait(new Runnable() {
        			@Override
					public void run() {
        				gui.setVisible(true);
        			}
				});
        	} catch (InterruptedException e) {
        		// Any failure to show the window ends the process.
        		e.printStackTrace();
        		System.exit(1);
        	} catch (InvocationTargetException e) {
        		e.printStackTrace();
        		System.exit(1);
			}
        }
	}
	
	public void z0(StateMachineContext context) {
		// repaint(tm) asks for a repaint within 2 * sleepAmount ms, so several requests can merge
		// into one paint.
		data.drawPane.repaint(2 * data.sleepAmount);
	}
	
	public void z1(StateMachineContext context) {
		data.setDrawScoreMode(true);
	}
	
	public void z2(StateMachineContext context) {
		data.setDrawScoreMode(false);
	}
	
	public boolean x1(StateMachineContext context) {
		return data.isDrawScoreMode();
	}

	public void init(StateMachineContext context) {
		// Must come before setGameData and the engine starts, since both read data.
		data = DrawPane.data;
		
		GameEventProvider.setGameData(data);
		try {
			for (ModelEngine e : data.getModelEngines()) {
				e.start();
			}
		} catch (CommonException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		// The timer starts after the engines, so its ticks reach engines that are already running.
		ConfigurableTimer.startNewTimer();
	}
}
