/*
 * Spawns enemy cars around the player, draws them relative to the player's position and turns a
 * crash into an explosion. setRandomLocation reads playerCar, the car data holds at construction
 * time, and repeats until the new spot overlaps no other car in data.enemies.
 */
package ru.ifmo.image;

import java.awt.geom.Point2D;
import java.io.IOException;

import ru.ifmo.control.GameData;

public class EnemyCar extends Car {

// ================================================== Constructor ==================================================

	public EnemyCar(GameData data, String filename) throws IOException {
		super(data, filename);
		playerCar = data.playerCar;
	}

	// ===================================== Setting Random Location ======================================
	public void setRandomLocation() {
		wLock.lock();
		try {
			double alpha = playerCar.getDirectionAngle();
			player = playerCar.getLocation(player);
			// Spawns on the side the player is heading toward; a zero component, such as sin at
			// heading 0, is treated as positive.
			double xSign = Math.signum(Math.cos(alpha));
			double ySign = Math.signum(Math.sin(alpha));
			xSign = xSign != 0 ? xSign : 1;
			ySign = ySign != 0 ? ySign : 1;
			double hsize = Math.max(getHeight() / 2, getWidth() / 2);
			// At least half the pane plus half the larger image side away, so the car starts off
			// screen, and at most invSize plus half the pane.
			this.x = player.getX() + xSign * (hsize + drawPane.getWidth() / 2 + (data.invSize - hsize) * Math.random());
			this.y = player.getY() + ySign * (hsize + drawPane.getHeight() / 2 + (data.invSize - hsize) * Math.random());
			// Pulls one coordinate back by up to a full pane, so the car can also appear beside
			// the screen and not only diagonally ahead.
			if (Math.random() < 0.5) {
				this.x -= xSign * drawPane.getWidth() * Math.random();
			} else {
				this.y -= ySign * drawPane.getHeight() * Math.random();
			}
			this.angle = 2 * Math.PI * Math.random() - Math.PI;
		} finally {
			wLock.unlock();
		}
		for (EnemyCar e : data.enemies) {
			if (e.equals(this))
				continue;
			// On overlap the whole placement repeats recursively with fresh random values.
			if (e.intersect(this)) {
				setRandomLocation();
				break;
			}
		}
	}

	// ================================== Checking for Crash ==================================

	public boolean willCrash(Car car) {
		return this.intersect(car, data.crashSteps);
	}

// =========================================== Private Part ===========================================

	@Override
	protected void transform() {
		rLock.lock();
		try {
			playerCar.getLocation(player);
			// The player is drawn at the pane center, so the screen position is the world offset
			// from the player plus half the pane, less half the image.
			transform.setToTranslation(x - width / 2 + drawPane.getWidth() / 2 - player.getX(),
				y - height / 2 + drawPane.getHeight() / 2 - player.getY());
			transform.rotate(angle, width / 2, height / 2);
		} finally {
			rLock.unlock();
		}
	}

	@Override
	public void explode() {
		rLock.lock();
		try {
			Explosion expl = new Explosion(data);
			expl.setLocation(x, y);
			data.explosions.add(expl);
			data.removeEnemyCar(this);
		} finally {
			rLock.unlock();
		}
	}

	private Car playerCar;
	private Point2D player = new Point2D.Double();
}
