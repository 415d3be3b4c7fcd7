/*
 * Plays the frames of images/boom.gif once at a given world position. The frames are read into a
 * static array when the class loads. Each instance wraps every frame in its own ExplosionImage.
 * Each paint call draws the current frame and steps to the next, so isVisible turns false after
 * the last one.
 */
package ru.ifmo.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import ru.ifmo.control.GameData;

public class Explosion {

// ================================================== Constructor ==================================================

	public Explosion(GameData data) {
		// All explosions share the frame images; only the wrappers and their positions belong to
		// each instance.
		image = new RotatableImage[explosion.length];
		for (int i = 0; i < image.length; ++i) {
			image[i] = new ExplosionImage(data);
			image[i].setImage(explosion[i]);
		}
	}

// =================================================== Viewer ===================================================

	public boolean isVisible() {
		if (pictureNumber < image.length) {
			return true;
		}
		return false;
	}

	public void paint(Graphics2D g) {
		if (!isVisible()) {
			return;
		}
		image[pictureNumber].setLocation(x, y);
		// Advancing here makes the animation run at one frame per paint call.
		image[pictureNumber++].paint(g);
	}

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}

// =========================================== Private Part ===========================================

	private static BufferedImage[] explosion;

	protected RotatableImage[] image;
	protected int pictureNumber = 0;
	private double x, y;

	static {
		try {
			URL fileLoc = Explosion.class.getClassLoader().getResource("images/boom.gif");
			InputStream input = fileLoc.openStream();
			ImageInputStream iis = ImageIO.createImageInputStream(input);
			ImageReader reader = ImageIO.getImageReaders(iis).next();
			reader.setInput(iis);
			// Passing true lets the reader scan the whole stream to count the frames.
			int num = reader.getNumImages(true);
			explosion = new BufferedImage[num];
			for (int i = 0; i < num; ++i) {
				explosion[i] = reader.read(i);
			}
			// Closing the image stream leaves the stream under it open, so both are closed. A
			// read error ends the JVM below.
			reader.dispose();
			iis.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
