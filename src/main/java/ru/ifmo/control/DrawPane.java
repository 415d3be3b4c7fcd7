/*
 * Swing component that hosts the game picture and records where the mouse pointer is. Its
 * constructor publishes a new GameData in the static data field, so any code that reads
 * DrawPane.data needs a DrawPane to have been built first. Each paint clears an off-screen image
 * and has GameData draw into it, then copies that image to the screen. Mouse moves are written
 * into GameData's mouseX and mouseY.
 */
package ru.ifmo.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class DrawPane extends JComponent implements MouseMotionListener {
	public static GameData data = null;
	private BufferedImage buf = null;
	private Graphics2D g2 = null;
	private Toolkit toolkit;
	private int width = 800, height = 600;
	public DrawPane() {
		super();
		this.setBackground(Color.orange);
		this.setOpaque(true);
		this.setDoubleBuffered(true);
		this.setPreferredSize(new Dimension(width,height));
		this.setSize(width,height);
		toolkit = this.getToolkit();
		// The size is set before GameData is created, so GameData can centre the player car on it,
		// for example at 400,300 for 800x600.
		data = new GameData(this);
		addMouseMotionListener(this);
	}

	public void paint(Graphics g) {
		// The buffer is rebuilt on the first paint and whenever the component size changes. The
		// assignments inside the createImage call store the new size for the next comparison.
		if (buf == null || width != getWidth() || height != getHeight()) {
			buf = (BufferedImage) createImage(
					width = getWidth(), height = getHeight());
			g2 = buf.createGraphics();
            g2.setBackground(getBackground());
            g2.clearRect(0,0,width,height);

		}
		// Clearing with the component background, which the constructor set to orange, removes the
		// last frame before anything is drawn.
		g2.clearRect(0,0,width,height);
		data.paintAll(g2);
		g.drawImage(buf, 0, 0, width, height, this);
		// sync flushes the drawing to the display right away.
		toolkit.sync();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		data.mouseX = e.getX();
		data.mouseY = e.getY();
	}
}
