/*
 * Hosts the applet in a frame as a browser would: init, start, a round started and stopped from
 * the applet's own menu bar, then stop, after which the shared engine must refuse events.
 */
package ru.ifmo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static ru.ifmo.GameTestSupport.await;
import static ru.ifmo.GameTestSupport.click;
import static ru.ifmo.GameTestSupport.menuItem;
import static ru.ifmo.GameTestSupport.onEdt;

import java.awt.geom.Point2D;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Test;

import ru.ifmo.control.event.UserEventProvider;

/**
 * The game as an applet, hosted as GameAppletHost (and a browser) hosts it.
 */
public class GameAppletTest {
	@Test
	public void theGamePlaysInsideTheAppletAndStopEndsIt() throws Exception {
		GameApplet applet = new GameApplet();
		JFrame frame = new JFrame("La Redada (applet)");
		frame.getContentPane().add(applet);
		applet.init();
		applet.start();
		onEdt(() -> {
			frame.pack();
			frame.setVisible(true);
		});
		JMenuBar menu = applet.getJMenuBar();
		assertNotNull(menuItem(menu, "Game", "Start"));
		// The applet's Game menu has Start but no Exit item; stop from the host ends the game
		// instead.
		assertNull(menuItem(menu, "Game", "Exit"));
		GameData data = DrawPane.data;
		Point2D middle = data.playerCar.getLocation(null);
		click(menu, "Game", "Start");
		await("the player's car drives", () -> data.playerCar.getLocation(null).distance(middle) > 10);
		click(menu, "Game", "Stop");
		// Stop must put the player's car back at exactly the location it had before Start.
		assertEquals(middle, data.playerCar.getLocation(null));
		applet.stop();
		try {
			// After stop the engine rejects the event with IllegalStateException, so reaching fail
			// means it was still running.
			UserEventProvider.fireEventAndWait("e1");
			fail("The engine takes events after stop");
		} catch (IllegalStateException expected) {
		}
		onEdt(frame::dispose);
	}
}
