/*
 * Places scenery in a world that repeats every maxX by maxY around the player. isVisible computes
 * the stone's screen offset from the player, wrapped into that tile, and stores it in tx and ty.
 * transform uses those values, so it gives the right placement only after isVisible, and paint
 * calls them in that order.
 */
package ru.ifmo.image;

import java.awt.Component;
import java.awt.Graphics2D;

public class Stone extends RotatableImage {

	public static final int maxX = 2000, maxY = 2000;

	public Stone(Component parent, Car playerCar) {
		super(parent);
		if (playerCar == null) {
			throw new NullPointerException("playerCar hasn't been initialized yet!");
		}
		this.playerCar = playerCar;
	}

	protected boolean isVisible() {
		playerCar.rLock.lock();
		try {
			// Wraps the offset into [-1000, 1000]: stone x 100 with the player at 2300 gives
			// -2200, which becomes -200.
			tx = (int) Math.IEEEremainder(x - playerCar.x, maxX);
			ty = (int) Math.IEEEremainder(y - playerCar.y, maxY);
		} finally {
			playerCar.rLock.unlock();
		}
		if (tx + width > -drawPane.getWidth() / 2 && tx - width < drawPane.getWidth() / 2
			&& ty + height > -drawPane.getHeight() / 2 && ty - height < drawPane.getHeight() / 2) {
			return true;
		}
		return false;
	}

	@Override
	public void clearDrawArea(Graphics2D g) {
		// Clears only when the last paint drew the stone.
		if (painted) {
			super.clearDrawArea(g);
		}
	}

	@Override
	public void paint(Graphics2D g) {
		if (isVisible()) {
			super.paint(g);
			painted = true;
		} else {
			painted = false;
		}
	}

// =========================================== Private Part ===========================================

	@Override
	protected void transform() {
		transform.setToTranslation(tx - width / 2 + drawPane.getWidth() / 2, ty - height / 2 + drawPane.getHeight() / 2);
		transform.rotate(angle, width / 2, height / 2);
	}

	private Car playerCar;
	private boolean painted = false;
	private int tx, ty;
}
