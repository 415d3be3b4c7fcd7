/*
 * Base sprite: an image with a world position and a heading angle in radians, drawn through an
 * affine transform. Position and angle are written under wLock and read under rLock of one
 * read-write lock. paint asks transform(), which subclasses override to map world to screen
 * coordinates, for the placement and then draws. clearDrawArea clears the screen bounding box of
 * the transform left by the previous paint, so calling it before the next paint erases the old
 * image. Each instance takes the next curID value as its id.
 */
package ru.ifmo.image;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.imageio.ImageIO;

public class RotatableImage {

// ================================================== Constructor ==================================================

	public RotatableImage(Component parent) {
		id = curID++;
		this.drawPane = parent;
		for (int i = 0; i < rectSrc.length; ++i) {
			rectSrc[i] = new Point2D.Double();
			rectDst[i] = new Point2D.Double();
		}
	}

	public RotatableImage(Component parent, String filename) throws IOException {
		this(parent);
		setImage(loadImage(parent, filename));
	}

// ================================================ Loading Image ================================================

	static public BufferedImage loadImage(Component parent, String filename) throws IOException {
		// The resource comes from the parent's class loader, or from the system loader when parent
		// is null.
		ClassLoader loader = parent != null ? parent.getClass().getClassLoader() : ClassLoader.getSystemClassLoader();
		URL fileLoc = loader.getResource(filename);
		// ImageIO.read returns null when no registered reader accepts the data, which is turned
		// into an IOException below.
		BufferedImage image = ImageIO.read(fileLoc);
		if (image == null) {
			throw new IOException("Cannot read " + filename);
		}
		return image;
	}

	public void setImage(BufferedImage img) {
		wLock.lock();
		try {
			image = img;
			width = image.getWidth();
			height = image.getHeight();
			// The four image corners, in this order, are what clearDrawArea maps to the screen.
			rectSrc[0].setLocation(0, 0);
			rectSrc[1].setLocation(0, height);
			rectSrc[2].setLocation(width, height);
			rectSrc[3].setLocation(width, 0);
		} finally {
			wLock.unlock();
		}
	}

// ========================================= Position Manipulation =========================================

	public Point2D getLocation(Point2D rv) {
		rLock.lock();
		try {
			// A null rv gets a new point; otherwise rv is filled and returned, so callers can
			// reuse one object per frame.
			if (rv == null) {
				return new Point2D.Double(x, y);
			}
			rv.setLocation(x, y);
			return rv;
		} finally {
			rLock.unlock();
		}
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getDirectionAngle() {
		return angle;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public void setLocation(double x, double y) {
		wLock.lock();
		try {
			this.x = x;
			this.y = y;
		} finally {
			wLock.unlock();
		}
	}

	public void setLocation(Point2D p) {
		wLock.lock();
		try {
			this.x = p.getX();
			this.y = p.getY();
		} finally {
			wLock.unlock();
		}
	}

	public void move(double length) {
		wLock.lock();
		try {
			x += length * Math.cos(angle);
			y += length * Math.sin(angle);
		} finally {
			wLock.unlock();
		}
	}

	public void rotate(double theta) {
		wLock.lock();
		try {
			angle += theta;
			// Keeps the angle in [-π, π]: 3.1 plus 0.1 gives 3.2, which becomes about -3.08.
			angle = Math.IEEEremainder(angle, 2 * Math.PI);
		} finally {
			wLock.unlock();
		}
	}

	public void setDirectionAngle(double theta) {
		wLock.lock();
		try {
			angle = Math.IEEEremainder(theta, 2 * Math.PI);
		} finally {
			wLock.unlock();
		}
	}

// ========================================== Viewer ==========================================

	public void clearDrawArea(Graphics2D g) {
		rLock.lock();
		try {
			// Uses the transform last set, normally by the previous paint, so this clears where
			// the image was drawn then.
			transform.transform(rectSrc, 0, rectDst, 0, rectSrc.length);
			double maxX, minX, maxY, minY, x, y;
			maxX = minX = rectDst[0].getX();
			maxY = minY = rectDst[0].getY();
			for (Point2D p : rectDst) {
				x = p.getX();
				if (maxX < x) {
					maxX = x;
				} else if (minX > x) {
					minX = x;
				}
				y = p.getY();
				if (maxY < y) {
					maxY = y;
				} else if (minY > y) {
					minY = y;
				}
			}
			// One pixel of padding on each side covers pixels lost when the casts truncate.
			g.clearRect((int)minX - 1, (int)minY - 1, (int)(maxX - minX) + 2, (int)(maxY - minY) + 2);
		} finally {
			rLock.unlock();
		}
	}

	public void paint(Graphics2D g) {
		transform();
		g.drawImage(image, transform, drawPane);
	}

// =========================================== ToString ===========================================

	@Override
	public String toString() {
		rLock.lock();
		try {
			return String.format("(%f, %f)", x, y);
		} finally {
			rLock.unlock();
		}
	}

	public int getID() {
		return id;
	}

// =========================================== Private Part ===========================================

	protected void transform() {
		rLock.lock();
		try {
			// Centers the image on (x, y) and rotates it about its own center.
			transform.setToTranslation(x - width / 2, y - height / 2);
			transform.rotate(angle, width / 2, height / 2);
		} finally {
			rLock.unlock();
		}
	}

	private int id;
	protected BufferedImage image = null;
	protected int width = 0, height = 0;
	protected volatile double x = 0, y = 0, angle = 0;
	protected final Component drawPane;
	protected AffineTransform transform = new AffineTransform();
	protected final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	protected final Lock rLock = rwLock.readLock(), wLock = rwLock.writeLock();
	private Point2D[] rectSrc = new Point2D.Double[4];
	private Point2D[] rectDst = new Point2D.Double[4];
	/**
	 * Shared counter behind each instance's id.
	 */
	protected static volatile int curID = 0;
}
