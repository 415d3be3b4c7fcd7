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
		// This fires once, because pictureNumber reaches image.length and then only grows.
		if (pictureNumber++ == image.length) {
			player.setCrashed(false);
		}
	}

	private PlayerCar player;
}
