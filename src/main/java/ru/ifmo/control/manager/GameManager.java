/*
 * Actions and conditions for the game-level state machine. They turn and move the player car
 * toward the mouse, detect the player hitting an enemy, change the static score, add enemies, and
 * send events to the world engine or to every enemy car engine.
 */
package ru.ifmo.control.manager;

import com.evelopers.dalrilor.runtime.context.StateMachineContext;

import ru.ifmo.control.DrawPane;
import ru.ifmo.control.GameData;
import ru.ifmo.control.GameGUI;
import ru.ifmo.control.event.CarEventProvider;
import ru.ifmo.control.event.ConfigurableTimer;
import ru.ifmo.control.event.GameEventProvider;
import ru.ifmo.control.event.WorldEventProvider;
import ru.ifmo.image.EnemyCar;

public class GameManager extends Manager {
	
	public void z1(StateMachineContext context) {
		// Angle from the pane's centre to the mouse; for example, the mouse 100 px right of centre
		// at the same height gives 0. The halves use integer division.
		double alpha = Math.atan2(data.mouseY - data.drawPane.getHeight() / 2, data.mouseX - data.drawPane.getWidth() / 2);
		data.playerCar.rotateTo(alpha);
	}
	
	public void z3(StateMachineContext context) {
		data.playerCar.move();
	}
	
	public void z8(StateMachineContext context) {
		GameEventProvider.fireEventLater(WorldEventProvider.E82);
	}
	
	public void z9(StateMachineContext context) {
		GameGUI.scoreField.setText(String.valueOf(GameData.score));
	}
	
	public void z10(StateMachineContext context) {
        data.increaseEnemiesAmount(3);
		GameEventProvider.fireEventLater(WorldEventProvider.E81);
	}
	
	public void z11(StateMachineContext context) {
        data.increaseEnemiesAmount();
		GameEventProvider.fireEventLater(WorldEventProvider.E81);
	}
	
	public void z12(StateMachineContext context) {
		// Reaches each car in the current enemy list, and each of them needs a registered engine.
		CarEventProvider.fireEventLater(CarEventProvider.E1);
	}
	
	public void z13(StateMachineContext context) {
		CarEventProvider.fireEventLater(CarEventProvider.E2);
	}
	
	public boolean x1(StateMachineContext context) {
		for (EnemyCar car : data.enemies) {
			if (data.playerCar.intersect(car)) {
				return true;
			}
		}
		return false;
	}
	
	public void z2(StateMachineContext context) {
		data.playerCar.explode();
	}
	
	public boolean x2(StateMachineContext context) {
		return data.playerCar.isCrashed();
	}
	
	/**
	 * Returns a count rather than a boolean, so the state machine can branch on the number of
	 * enemies.
	 */
	public int x3(StateMachineContext context) {
		return data.enemies.size();
	}

    public void z7(StateMachineContext context) {
        data.increaseEnemiesAmount(2);
    }

    public void z4(StateMachineContext context) {
        GameData.score++;
    }

    public void z5(StateMachineContext context) {
        // Reads DrawPane.data directly rather than the data field.
        DrawPane.data.reallocateCars();
    }

    public void z6(StateMachineContext context) {
        // Sends the timer's e101 tick to every enemy engine through CarEventProvider, not to the
        // timer's own engine.
        CarEventProvider.fireEventLater(ConfigurableTimer.E101);
    }

    public void z14(StateMachineContext context) {
        data.playerCar.stopCarImmediately();
    }

    public void z15(StateMachineContext context) {
        // Nothing stops the score from going negative.
        GameData.score -= 50;
    }
}
