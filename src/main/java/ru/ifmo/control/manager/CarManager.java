/*
 * Actions (z) and conditions (x) for the state machine of one enemy car, bound by setData to the
 * shared GameData and that car. The conditions test for an imminent crash with another enemy, a
 * distance from the player beyond the visible area, and contact. x1 stores a steering angle and a
 * 20-step countdown that z3 and x4 then use.
 */
package ru.ifmo.control.manager;

import com.evelopers.dalrilor.runtime.context.StateMachineContext;

import java.awt.geom.Point2D;

import ru.ifmo.control.GameData;
import ru.ifmo.control.event.CarEventProvider;
import ru.ifmo.control.event.GameEventProvider;
import ru.ifmo.control.event.WorldEventProvider;
import ru.ifmo.image.Car;
import ru.ifmo.image.EnemyCar;

public class CarManager extends Manager {
	
	/**
	 * Set only by the two-argument setData; the inherited one-argument setData leaves it null.
	 */
	protected EnemyCar myCar;
	/**
	 * player and police are reused as output buffers on each call instead of allocating new
	 * points.
	 */
	protected Point2D player = new Point2D.Double();
	protected Point2D police = new Point2D.Double();
	private double rotationAngle = 0;
	private int count = 0;
	
	public void setData(GameData d, EnemyCar car) {
		this.data = d;
		this.myCar = car;
	}

	public void z1(StateMachineContext context) {
		myCar.move();
	}
	
	public void z2(StateMachineContext context) {
		data.playerCar.getLocation(player);
		// atan2 gives the heading from this car to the player in [-pi, pi]; for example, the
		// player straight below with dy > 0 and dx = 0 gives pi/2.
		double alpha = Math.atan2(player.getY() - myCar.getY(), player.getX() - myCar.getX());
		myCar.rotateTo(alpha);
	}
	
	public void z3(StateMachineContext context) {
		myCar.rotate(rotationAngle);
	}
	
	public boolean x1(StateMachineContext context) {
		for (Car c : data.enemies) {
			if (!c.equals(myCar) && myCar.willCrash(c)) {
				// IEEEremainder folds the heading difference into [-pi, pi]; for example, 350°
				// minus 10° becomes -20°, so |dAngle| < 90° and rotationAngle becomes +maxAngle.
				// Near-opposite headings always get +maxAngle.
				double dAngle = Math.IEEEremainder(myCar.getDirectionAngle() - c.getDirectionAngle(), 2 * Math.PI);
				if (Math.abs(dAngle) < Math.PI / 2) {
					rotationAngle = - Math.signum(dAngle) * myCar.getMaxAngle();					
				} else {
					rotationAngle = myCar.getMaxAngle();
				}
				// Starts the countdown that x4 reads.
				count = 20;
				return true;
			}
		}
		return false;
	}
	
	public boolean x2(StateMachineContext context) {
		player = data.playerCar.getLocation(player);
		int h = data.drawPane.getHeight();
		int w = data.drawPane.getWidth();
		int d = data.invSize;
		myCar.getLocation(police);
		// True when this car is farther from the player than half the pane plus 2*invSize on
		// either axis; for example, width 800 and invSize 50 give a horizontal limit of 500.
		if (Math.abs(police.getX() - player.getX()) > (w / 2 + 2 * d)
			|| Math.abs(police.getY() - player.getY()) > (h / 2 + 2 * d)) {
				return true;
		}
		return false;
	}
	
	public boolean x3(StateMachineContext context) {
		for (EnemyCar car : data.enemies) {
			if (!myCar.equals(car) && myCar.intersect(car)) {
				// On contact this sends E80 to the game engine and E5 to the other car, then
				// returns true for this car's own machine.
				GameEventProvider.fireEventLater(WorldEventProvider.E80);
					CarEventProvider.fireEventLater(car, CarEventProvider.E5);
				return true;
			}
		}
		return false;
	}
	
	public void z5(StateMachineContext context) {
		myCar.setRandomLocation();
	}
	
	public void z6(StateMachineContext context) {
		myCar.explode();
	}

    public void z4(StateMachineContext context) {
        // score is static on GameData, so every car adds to the same total.
        GameData.score += 10;
    }

    public boolean x4(StateMachineContext context) {
        // Decrements on each call; after x1 sets 20 it returns false 20 times, true on the 21st
        // call, and true on every later call.
        if(--count < 0) {
            return true;
        }
        return false;
    }

    public void z7(StateMachineContext context) {
        myCar.stopCarImmediately();
    }

    public void z8(StateMachineContext context) {
        myCar.speedUp();
    }

    public void z9(StateMachineContext context) {
        myCar.reduceSpeed();
    }
}
