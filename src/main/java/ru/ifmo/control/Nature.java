/*
 * Builds a fixed set of 30 scenery sprites and clears or paints them as a group. The constructor
 * loads each listed image once, then gives every stone a randomly picked image, a random heading
 * and a random position inside Stone.maxX by Stone.maxY.
 */
package ru.ifmo.control;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Random;

import ru.ifmo.image.Car;
import ru.ifmo.image.RotatableImage;
import ru.ifmo.image.Stone;

public class Nature {
	
	/**
	 * Each path is appended to the constructor's filepath, and stones pick from these at random.
	 */
	private String[] files = new String[] { "/stone1.png" , "/stone2.png" , "/stone3.png", "/cactus1.gif", "/cactus2.gif", "/cactus3.gif"};
	
	protected Stone[] stones = new Stone[30];
	Component drawPane;
	
	public Nature(Component parent, String filepath, Car playerCar) throws IOException {
		BufferedImage[] images = new BufferedImage[files.length];
		for (int i = 0; i < images.length; i++) {
			images[i] = RotatableImage.loadImage(parent, filepath + files[i]);
		}
		
		Random rand = new Random();
        for (int i = 0; i < stones.length; i++)
        {
                stones[i] = new Stone(parent, playerCar);
                // Each stone takes one element of the images array, so several stones can hold the
                // same BufferedImage.
                stones[i].setImage(images[rand.nextInt(images.length)]);
                stones[i].setDirectionAngle(rand.nextDouble() * 2 * Math.PI);
                // nextInt needs Stone.maxX and Stone.maxY to be positive, or it throws
                // IllegalArgumentException.
                stones[i].setLocation(rand.nextInt(Stone.maxX), rand.nextInt(Stone.maxY));
        }
        drawPane = parent;
	}

	public void clearDrawArea(Graphics2D g) {
		for (RotatableImage img : stones) {
			img.clearDrawArea(g);
		}
	}
	
	public void paint(Graphics2D g) {
		for (RotatableImage img : stones) {
			img.paint(g);
		}
	}
}
