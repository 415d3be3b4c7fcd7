/*
 * Draws one explosion frame at a world position relative to the player car, which stays at the
 * pane center. The translation subtracts the player position, adds half the pane and centers the
 * image, then rotates it about its middle.
 */
package ru.ifmo.image;

import java.awt.geom.Point2D;

import ru.ifmo.control.GameData;

public class ExplosionImage extends RotatableImage {

// ================================================== Constructor ==================================================

	public ExplosionImage(GameData data) {
		super(data.drawPane);
		playerCar = data.playerCar;
	}

// =========================================== Private Part ===========================================

	@Override
	protected void transform() {
		rLock.lock();
		try {
			playerCar.getLocation(player);
			transform.setToTranslation(x - width / 2 + drawPane.getWidth() / 2 - player.getX(),
				y - height / 2 + drawPane.getHeight() / 2 - player.getY());
			transform.rotate(angle, width / 2, height / 2);
		} finally {
			rLock.unlock();
		}
	}

	private Car playerCar;
	private Point2D player = new Point2D.Double();
}
