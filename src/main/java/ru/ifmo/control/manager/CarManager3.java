/*
 * Adds x6, which solves for the times at which the enemy's straight path and the player's straight
 * path cross, and reports whether the enemy reaches the crossing first. The solved myT stays in a
 * field for CarManager4.
 */
package ru.ifmo.control.manager;

import com.evelopers.dalrilor.runtime.context.StateMachineContext;

public class CarManager3 extends CarManager2 {
    protected double myT, plT;
    public boolean x6(StateMachineContext context) {
        double alpha = data.playerCar.getDirectionAngle();
        double betha = myCar.getDirectionAngle();
        double dx = data.playerCar.getX() - myCar.getX();
        double dy = data.playerCar.getY() - myCar.getY();
        double a = - data.playerCar.getSpeed() * Math.cos(alpha);
        double b = myCar.getSpeed() * Math.cos(betha);
        double c = - data.playerCar.getSpeed() * Math.sin(alpha);
        double d = myCar.getSpeed() * Math.sin(betha);

        // By Cramer's rule on b*myT + a*plT = dx and d*myT + c*plT = dy; parallel headings make
        // the denominator zero.
        myT = (dy * a - dx * c) / (a * d - b * c);
        if (myT < 0 || Double.isInfinite(myT))
            return false;

        // a is zero when the player is stopped or moving vertically, which makes plT infinite or
        // NaN.
        plT = (dx - myT * b) / a;
        if (plT < 0 || Double.isInfinite(plT))
            return false;

        // A NaN time fails this test as well, so a degenerate solve returns false; myT and plT
        // keep their values either way.
        return (myT < plT);
    }
}
