/*
 * Drives the game tick: a java.util.Timer sends e101 to one engine at a period of
 * DrawPane.data.sleepAmount, and on every 31st tick also sends e102. init must run before the
 * first tick, since the task reads the static engine.
 */
package ru.ifmo.control.event;

import com.evelopers.dalrilor.core.stateworks.Event;
import com.evelopers.dalrilor.runtime.EventProvider;
import com.evelopers.dalrilor.runtime.ModelEngine;
import com.evelopers.dalrilor.runtime.context.StateMachineContextImpl;

import java.util.Timer;
import java.util.TimerTask;

import ru.ifmo.control.DrawPane;

public class ConfigurableTimer implements EventProvider {
	
    private static Timer t;
    private static ModelEngine engine;
    private static int sleepCount = 0;
    
    public static final String E101 = "e101";
    public static final String E102 = "e102";
	
	@Override
	public void init(ModelEngine engine) {
		ConfigurableTimer.engine = engine;
	}

	public static void startNewTimer() {
        // Cancels any earlier timer on restart, so only one task sends ticks at a time.
        if (t != null)
                t.cancel();
        sleepCount = 0;
        // false makes the timer thread non-daemon, so it keeps the JVM running until it is
        // cancelled.
        t = new Timer(false);
        // The first tick comes after 100 ms, then one tick every sleepAmount ms using fixed-delay
        // scheduling.
        t.schedule(new TimerTask() {
                @Override
                public void run() {
                        engine.getEventManager().handle(new Event(E101), StateMachineContextImpl.create());
                        // sleepCount reaches 31 on the 31st tick, which sends e102 and resets the
                        // count to 0.
                        if (++sleepCount > 30)
                        {
                        	sleepCount = 0;
                        	engine.getEventManager().handle(new Event(E102), StateMachineContextImpl.create());
                        }
                }
        }, 100, DrawPane.data.sleepAmount);
	}

	@Override
	public void dispose() {
        // t is still null if startNewTimer has never run.
        t.cancel();
	}
}
