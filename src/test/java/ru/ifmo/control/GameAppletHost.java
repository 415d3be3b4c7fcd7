package ru.ifmo.control;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Example host for GameApplet: does a browser's part and no more. It puts the applet in a frame,
 * calls init and start, and calls stop when the frame is closed. The README gives the command.
 */
public class GameAppletHost {
	public static void main(String[] args) {
		final GameApplet applet = new GameApplet();
		JFrame frame = new JFrame("La Redada (applet)");
		frame.getContentPane().add(applet);
		applet.init();
		applet.start();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				applet.stop();
			}
		});
		frame.pack();
		frame.setVisible(true);
	}
}
