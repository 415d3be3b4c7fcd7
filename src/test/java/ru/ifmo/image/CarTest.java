/*
 * Exercises Car's speed limits, turning, overlap and crash prediction on the first two enemies
 * that the game data creates.
 */
package ru.ifmo.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;

import ru.ifmo.GameTestSupport;
import ru.ifmo.control.GameData;

/**
 * Car motion, turning and collision, on the cars that cars.xml makes.
 */
public class CarTest {
	private GameData data;
	private EnemyCar a, b;

	@Before
	public void cars() throws Exception {
		data = GameTestSupport.gameData();
		Iterator<EnemyCar> cars = data.enemies.iterator();
		a = cars.next();
		b = cars.next();
	}

	private static void drive(Car car, double x, double y, double angle) {
		car.setLocation(x, y);
		car.setDirectionAngle(angle);
		car.stopCarImmediately();
		while (car.getSpeed() < car.getMaxSpeed()) car.speedUp();
	}

	@Test
	public void speedStaysBetweenZeroAndMaxSpeed() {
		a.stopCarImmediately();
		a.speedUp();
		// From a stop, one speedUp adds exactly one acceleration.
		assertEquals(a.getAcceleration(), a.getSpeed(), 1e-9);
		for (int i = 0; i < 100; i++) a.speedUp();
		assertEquals(a.getMaxSpeed(), a.getSpeed(), 0);
		for (int i = 0; i < 100; i++) a.reduceSpeed();
		assertEquals(0, a.getSpeed(), 0);
	}

	@Test
	public void rotateToTurnsAtMostMaxAngleTheShorterWay() {
		double max = a.getMaxAngle();
		a.setDirectionAngle(0);
		a.rotateTo(max / 2);
		assertEquals(max / 2, a.getDirectionAngle(), 1e-9);
		a.setDirectionAngle(0);
		// A request of 1 rad is expected to clamp to the max angle, so max is below 1.
		a.rotateTo(1);
		assertEquals(max, a.getDirectionAngle(), 1e-9);
		// From 3 to -3 the shorter way is through π.
		a.setDirectionAngle(3);
		a.rotateTo(-3);
		// From 3 to -3 the direct way is -6 rad, but going through π it is only 2π-6 ≈ 0.28. The
		// remainder check tolerates the angle wrapping past π.
		assertEquals(max, Math.IEEEremainder(a.getDirectionAngle() - 3, 2 * Math.PI), 1e-9);
	}

	@Test
	public void intersectTakesTheCarsHeadings() {
		int w = a.getWidth(), h = a.getHeight();
		drive(a, 0, 0, 0);
		drive(b, w / 2, 0, 0);
		assertTrue(a.intersect(b));
		b.setLocation(0, h + 5);
		assertFalse(a.intersect(b));
		// Turning b alone restores the overlap, so intersect takes each car's heading into
		// account.
		b.setDirectionAngle(Math.PI / 2);
		assertTrue(a.intersect(b));
	}

	@Test
	public void willCrashLooksCrashStepsAhead() {
		// Driving head-on at max speed, the two cars close 2·maxSpeed each step. Over crashSteps
		// steps that is the closing distance.
		double closing = 2 * a.getMaxSpeed() * data.crashSteps;
		drive(a, 0, 0, 0);
		// The gap is 20 less than what closes within crashSteps, so the cars do not touch now but
		// are expected to.
		drive(b, a.getWidth() + closing - 20, 0, Math.PI);
		assertFalse(a.intersect(b));
		assertTrue(a.willCrash(b));
		b.setDirectionAngle(0);
		assertFalse(a.willCrash(b));
	}
}
