/*
 * Gives a car sprite speed, turning limits and a rotated hit box for overlap tests. speedUp,
 * reduceSpeed and rotateTo change speed and angle within acceleration, maxSpeed and maxAngle, and
 * move advances the car by its speed. calculateLocation projects the center some ticks ahead and
 * maps the inset corners into rectDst, which intersect then tests with contains; rwRectLock guards
 * rectDst between that write and those reads.
 */
package ru.ifmo.image;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.ifmo.control.GameData;

public abstract class Car extends RotatableImage {

// ================================================== Constructor ==================================================

	public Car(GameData data, String filename) throws IOException {
		super(data.drawPane, filename);
		this.data = data;
		// Runs after the superclass constructor has read the image size and after this class's
		// field initializers have created the arrays, and needs data already set for the inset.
		createImageRects();
	}

// ============================================== Movement Parameters ==============================================

	public double getAcceleration() {
		return acceleration;
	}

	public void setAcceleration(double acceleration) {
		this.acceleration = acceleration;
	}

	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public double getMaxAngle() {
		return maxAngle;
	}

	public double getSpeed() {
		return speed;
	}

	public void setMaxAngle(double maxAngle) {
		this.maxAngle = maxAngle;
	}

	// ========================================= Car Movement =========================================

	public void speedUp() {
		if (speed < maxSpeed) {
			// Clamped at maxSpeed: at speed 1.95 with acceleration 0.12 the sum 2.07 becomes 2.
			speed += acceleration;
			if (speed >= maxSpeed) {
				speed = maxSpeed;
			}
		}
	}

	public void reduceSpeed() {
		if (speed > 0) {
			speed -= acceleration;
			if (speed <= 0) {
				speed = 0;
			}
		}
	}

	public void stopCarImmediately() {
		speed = 0;
	}

	public void move() {
		move(speed);
	}

	public abstract void explode();

	public void rotateTo(double alpha) {
		// IEEEremainder folds the difference into [-π, π], so the turn goes the short way: from
		// angle 3.0 to alpha -3.0, theta is about 0.28, not -6.
		double theta = Math.IEEEremainder(alpha - angle, 2 * Math.PI);
		if (Math.abs(theta) < maxAngle) {
			setDirectionAngle(alpha);
		} else {
			// Turns at most maxAngle per call toward the target; with the default π/50 (about
			// 0.063) a gap of 0.2 takes four calls, the last one snapping exactly onto alpha.
			rotate(Math.signum(theta) * maxAngle);
		}
	}

	// ==================================================== Intersection =================================================

	private void createImageRects() {
		for (int i = 0; i < rectSrc.length; ++i) {
			rectSrc[i] = new Point2D.Double();
			rectDst[i] = new Point2D.Double();
		}
		// Corners are relative to the car center and pulled in by intersectionSize on each side,
		// so the hit box is smaller than the image.
		int inset = data.intersectionSize;
		rectSrc[0].setLocation(-width / 2 + inset, -height / 2 + inset);
		rectSrc[1].setLocation(-width / 2 + inset, height / 2 - inset);
		rectSrc[2].setLocation(width / 2 - inset, height / 2 - inset);
		rectSrc[3].setLocation(width / 2 - inset, -height / 2 + inset);
	}

	public boolean intersect(Car c) {
		return intersect(c, 0);
	}

	public boolean intersect(Car c, int steps) {
		// Both cars are projected the same number of ticks ahead at their own speeds; steps 0
		// tests their current positions.
		calculateLocation(steps);
		c.calculateLocation(steps);
		for (Point2D p : rectDst) {
			if (c.contains(p)) {
				return true;
			}
		}
		for (Point2D p : c.rectDst) {
			if (this.contains(p)) {
				return true;
			}
		}
		// The center checks can catch overlaps where no corner of either box lies inside the
		// other.
		if (c.contains(center)) {
			return true;
		}
		if (this.contains(c.center)) {
			return true;
		}
		return false;
	}

	// The point is inside when it lies on the same side of every edge of the rectangle
	private boolean contains(Point2D p) {
		rwRectLock.readLock().lock();
		try {
			int i = 0;
			for (; i < rectDst.length; ++i) {
				double x1 = rectDst[(i + 1) % rectDst.length].getX() - rectDst[i].getX();
				double y1 = rectDst[(i + 1) % rectDst.length].getY() - rectDst[i].getY();
				double x2 = p.getX() - rectDst[i].getX();
				double y2 = p.getY() - rectDst[i].getY();
				// A positive cross product of the edge vector and the point vector puts the point
				// on the outer side of that edge; a point on an edge gives zero and counts as
				// inside.
				if (x1 * y2 - x2 * y1 > 0) {
					return false;
				}
			}
			return true;
		} finally {
			rwRectLock.readLock().unlock();
		}
	}

// =========================================== Private Part ===========================================

	protected GameData data;
	protected double speed = 0;
	protected double maxSpeed = 2;
	protected double maxAngle = Math.PI / 50;
	protected double acceleration = 0.12;
	protected final ReentrantReadWriteLock rwRectLock = new ReentrantReadWriteLock();

	protected void calculateLocation() {
		calculateLocation(0);
	}

	protected void calculateLocation(int steps) {
		rLock.lock();
		rwRectLock.writeLock().lock();
		try {
			center.setLocation(
				x + steps * speed * Math.cos(angle),
				y + steps * speed * Math.sin(angle));
			at.setToTranslation(center.getX(), center.getY());
			at.rotate(angle);
			at.transform(rectSrc, 0, rectDst, 0, rectSrc.length);
		} finally {
			rLock.unlock();
			rwRectLock.writeLock().unlock();
		}
	}

	private Point2D[] rectSrc = new Point2D.Double[4];
	protected Point2D[] rectDst = new Point2D.Double[4];
	protected Point2D center = new Point2D.Double();
	private AffineTransform at = new AffineTransform();
}
