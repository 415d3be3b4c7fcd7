/*
 * Checks GameData without a window: the enemy pool against the engines cars.xml made, the two
 * paint modes on an offscreen image, and how loadConfiguration reports a missing or malformed
 * file.
 */
package ru.ifmo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.util.InvalidPropertiesFormatException;

import org.junit.Before;
import org.junit.Test;

import ru.ifmo.GameTestSupport;
import ru.ifmo.image.EnemyCar;

/**
 * The enemy pool, the draw-score mode and the configuration's error path.
 */
public class GameDataTest {
	private GameData data;

	@Before
	public void gameData() throws Exception {
		// The shared instance is built once per class loader, so every test here works on the same
		// data and must leave it as found; the draw-score test switches the mode back to false at
		// its end.
		data = GameTestSupport.gameData();
	}

	@Test
	public void freedCarsComeBackAnewButNeverMoreThanCarsXmlMade() {
		int made = data.getModelEngines().size();
		// Asking for as many enemies as there are engines fills the pool to its cap.
		data.increaseEnemiesAmount(made);
		assertEquals(made, data.enemies.size());
		EnemyCar car = data.enemies.peek();
		data.removeEnemyCar(car);
		assertFalse(data.enemies.contains(car));
		assertEquals(made - 1, data.enemies.size());
		// Parked on the player, so the last assertion can show the car was placed anew when it
		// came back rather than reused where it stood.
		car.setLocation(data.playerCar.getX(), data.playerCar.getY());
		// With made - 1 in the pool, 3 more would give made + 2, but only the one freed car
		// exists, so the pool stops at made.
		data.increaseEnemiesAmount(3);
		assertEquals(made, data.enemies.size());
		assertTrue(data.enemies.contains(car));
		assertTrue(Math.abs(car.getX() - data.playerCar.getX()) > data.drawPane.getWidth() / 2
				|| Math.abs(car.getY() - data.playerCar.getY()) > data.drawPane.getHeight() / 2);
	}

	@Test
	public void drawScoreModeShowsTheScoreOnBlack() {
		int w = data.drawPane.getWidth(), h = data.drawPane.getHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setBackground(Color.orange);
		g.clearRect(0, 0, w, h);
		data.setDrawScoreMode(false);
		data.paintAll(g);
		// The player's car is painted in the middle.
		assertNotEquals(Color.orange.getRGB(), image.getRGB(w / 2, h / 2));
		data.setDrawScoreMode(true);
		data.paintAll(g);
		assertEquals(Color.black.getRGB(), image.getRGB(0, 0));
		boolean text = false;
		// Scans every pixel, row by row through i % w and i / w, for a single white pixel of the
		// drawn score text.
		for (int i = 0; i < w * h; i++) text |= image.getRGB(i % w, i / w) == Color.white.getRGB();
		assertTrue(text);
		data.setDrawScoreMode(false);
	}

	@Test
	public void aMissingOrBrokenConfigurationIsAnIOException() throws Exception {
		ClassLoader loader = GameData.class.getClassLoader();
		assertNotNull(GameData.loadConfiguration("configuration/config.xml", loader)
				.getProperty("sleepAmount"));
		try {
			GameData.loadConfiguration("configuration/missing.xml", loader);
			fail("A missing file loads");
		} catch (FileNotFoundException expected) {
		}
		try {
			GameData.loadConfiguration("configuration/game.xsd", loader);
			fail("A file that is no properties file loads");
		} catch (InvalidPropertiesFormatException expected) {
		}
	}
}
