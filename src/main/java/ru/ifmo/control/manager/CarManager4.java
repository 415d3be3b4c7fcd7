/*
 * Lets enemy cars coordinate an interception of the player. z10 computes a crossing point and
 * sends it as E6 to the other cars, which store it in z11 and steer toward it in z12. x7 reports
 * when a car is within stopping distance of that point. A static two-permit semaphore shared by
 * every CarManager4 limits, through x8 and z13, how many cars can hold a permit at once.
 */
package ru.ifmo.control.manager;

import com.evelopers.dalrilor.runtime.context.Parameter;
import com.evelopers.dalrilor.runtime.context.StateMachineContext;

import java.awt.geom.Point2D;
import java.util.concurrent.Semaphore;

import ru.ifmo.control.event.CarEventProvider;
import ru.ifmo.control.event.InterceptorEventProvider;

public class CarManager4 extends CarManager3 {

    protected static Semaphore sem = new Semaphore(2);

    private Point2D intP = new Point2D.Double();

    public boolean x7(StateMachineContext context) {
        double dist = Math.hypot(myCar.getX() - intP.getX(), myCar.getY() - intP.getY());
        // v²/(2a) is the distance needed to stop at a steady deceleration a, and speed*width/2 is
        // added as a margin; for example, speed 4, acceleration 0.5 and width 20 give 16 + 40 =
        // 56.
        if (dist - myCar.getSpeed() * myCar.getSpeed() / 2 / myCar.getAcceleration()
                - (myCar.getSpeed() * myCar.getWidth() / 2)
                < 0.0)
            return true;
        return false;

    }

    public void z10(StateMachineContext context) {
        double angle = myCar.getDirectionAngle();
        // Projects along this car's heading for myT from the last x6 call, so it gives a crossing
        // point only after x6 has run.
        double x = myCar.getX() + myCar.getSpeed() * Math.cos(angle) * myT;
        double y = myCar.getY() + myCar.getSpeed() * Math.sin(angle) * myT;
        intP.setLocation(x, y);
        CarEventProvider.fireEventExceptCar(myCar, InterceptorEventProvider.E6,
                new Parameter("intercept", intP));
    }

    public void z11(StateMachineContext context) {
        // Replaces intP with the event's "intercept" parameter, so the event must carry a Point2D
        // under that name.
        intP = ((Point2D)context.getEventContext().getParameter("intercept"));
    }

    public void z12(StateMachineContext context) {
        double alpha = Math.atan2(intP.getY() - myCar.getY(), intP.getX() - myCar.getX());
        myCar.rotateTo(alpha);
    }

    public boolean x123(StateMachineContext context) {
        // Short-circuits, so x2 and x3 run only when the earlier ones are false; x1 may set
        // rotationAngle and x3 may send events.
        return x1(context) || x2(context) || x3(context);
    }

    public void z13(StateMachineContext context) {
        // Should follow a successful x8 so that permits return to the pool.
        sem.release();
    }

    public boolean x8(StateMachineContext context) {
        // Does not block; returns false while both permits are held.
        return sem.tryAcquire();
    }

    public void z14(StateMachineContext context) {
        CarEventProvider.fireEventExceptCar(myCar, InterceptorEventProvider.E7);
    }
}
