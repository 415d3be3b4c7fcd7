package ru.ifmo.image;

import java.awt.Graphics2D;

import ru.ifmo.control.GameData;

public class PlayerExplosion extends Explosion {

	public PlayerExplosion(GameData data) {
		super(data);
		player = data.playerCar;
	}

	@Override
	public void paint(Graphics2D g) {
		super.paint(g);
		// This fires once: the paint of the last frame brings pictureNumber to image.length, and
		// paintAll then drops the explosion.
		if (pictureNumber == image.length) {
			player.setCrashed(false);
		}
	}

	private PlayerCar player;
}
