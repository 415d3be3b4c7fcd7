/*
 * Drives the player car. move first changes speed according to the motion mode, and transform
 * always draws the car at the pane center, since other sprites are placed relative to it. explode
 * queues a PlayerExplosion and marks the car crashed; that explosion clears the flag after its
 * last frame.
 */
package ru.ifmo.image;

import java.io.IOException;

import ru.ifmo.control.GameData;

public class PlayerCar extends Car {

// ================================================== Constructor ==================================================

	public PlayerCar(GameData data, String filename) throws IOException {
		super(data, filename);
	}

	// ============================================ Crashed Check ============================================

	public void setCrashed(boolean cr) {
		crashed = cr;
	}

	public boolean isCrashed() {
		return crashed;
	}

	// ============================================ Movement =============================================

	public void setMotionMode(MotionMode mode) {
		motionMode = mode;
	}

	@Override
	public void move() {
		switch (motionMode) {
			case ACCELERATED:
				speedUp();
				break;
			case DECELERATED:
				reduceSpeed();
				break;
			// UNIFORM keeps the current speed.
			default:
				// do nothing
		}
		move(speed);
	}

// =========================================== Private Part ===========================================

	@Override
	protected void transform() {
		rLock.lock();
		try {
			transform.setToTranslation(drawPane.getWidth() / 2 - width / 2, drawPane.getHeight() / 2 - height / 2);
			transform.rotate(angle, width / 2, height / 2);
		} finally {
			rLock.unlock();
		}
	}

	@Override
	public void explode() {
		rLock.lock();
		try {
			Explosion expl = new PlayerExplosion(data);
			expl.setLocation(x, y);
			data.explosions.add(expl);
			setCrashed(true);
		} finally {
			rLock.unlock();
		}
	}

	public static enum MotionMode {
		ACCELERATED,
		DECELERATED,
		UNIFORM;
	}

	/**
	 * The car accelerates until another mode is set.
	 */
	protected MotionMode motionMode = MotionMode.ACCELERATED;
	/**
	 * volatile, so a value written on one thread is seen by other threads that read it.
	 */
	private volatile boolean crashed = false;
}
