/*
 * Adds x5, which tests whether the enemy car and the player, each moving in a straight line at its
 * current speed and heading, line up on both axes at nearly the same time.
 */
package ru.ifmo.control.manager;

import com.evelopers.dalrilor.runtime.context.StateMachineContext;

public class CarManager2 extends CarManager {
    private final double dt = 20.0;

    public boolean x5(StateMachineContext context) {
        data.playerCar.getLocation(player);
        double alpha = data.playerCar.getDirectionAngle();
        myCar.getLocation(police);
        double betha = myCar.getDirectionAngle();
        // tx is the time at which the x coordinates meet: the x gap divided by the difference in x
        // velocities; for example, a gap of 100 and a closing speed of 5 give 20.
        double tx = (player.getX() - police.getX()) /
                (myCar.getSpeed() * Math.cos(betha) - data.playerCar.getSpeed() * Math.cos(alpha));
        // A 0/0 gives NaN, which fails tx > 0, so that case returns false.
        if (tx > 0 && !Double.isInfinite(tx)) {
           double ty = (player.getY() - police.getY()) /
                (myCar.getSpeed() * Math.sin(betha) - data.playerCar.getSpeed() * Math.sin(alpha));
           if (ty > 0 && !Double.isInfinite(tx)) {
               // The two axis times count as a meeting when they differ by less than dt.
               return (Math.abs(tx - ty) < dt);
           } else {
               return false;
           }
        } else {
            return false;
        }
    }
}
