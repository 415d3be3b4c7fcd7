/*
 * Pairs each enemy car with its own state-machine engine and forwards named events to those
 * engines. Each engine's init takes the next car from the shared enemy list, so engines and cars
 * pair up in the order the engines are initialized. The static map then lets the fire methods
 * reach one car, every car, or every car but one.
 */
package ru.ifmo.control.event;

import com.evelopers.common.exception.CommonException;
import com.evelopers.common.exception.SystemException;
import com.evelopers.dalrilor.core.stateworks.Event;
import com.evelopers.dalrilor.runtime.ControlledObject;
import com.evelopers.dalrilor.runtime.EventProvider;
import com.evelopers.dalrilor.runtime.ModelEngine;
import com.evelopers.dalrilor.runtime.context.Parameter;
import com.evelopers.dalrilor.runtime.context.StateMachineContextImpl;

import java.util.HashMap;
import java.util.Iterator;

import ru.ifmo.control.DrawPane;
import ru.ifmo.control.GameData;
import ru.ifmo.control.manager.CarManager;
import ru.ifmo.image.EnemyCar;

public class CarEventProvider implements EventProvider {
	
	/**
	 * Static, so it is shared by every provider instance and gains one entry per init call.
	 */
	private static HashMap<EnemyCar, ModelEngine> engines = new HashMap<EnemyCar, ModelEngine>();
	
	private static GameData data = null;
	/**
	 * Created once and kept across init calls; each init consumes one car, so initializing more
	 * engines than there are enemies makes next() throw NoSuchElementException.
	 */
	private static Iterator<EnemyCar> iter = null;
	
	public static final String E1 = "e1";
	public static final String E2 = "e2";
	public static final String E3 = "e3";
	public static final String E4 = "e4";
	public static final String E5 = "e5";
	public static final String E101 = "e101";
	
	@Override
	public void dispose() {
		
	}

	@Override
	public void init(ModelEngine engine) throws CommonException {
    	// Game data is read from DrawPane only on the first init and reused by every later one.
    	if (data == null)
    		data = DrawPane.data;
		ControlledObject o = engine.getControlledObjectsManager().getControlledObject("o1");
		if (o instanceof CarManager) {
			if (iter == null)
				iter = data.enemies.iterator();
			EnemyCar car = iter.next();
			engines.put(car, engine);
			((CarManager) o).setData(data, car);
		} else {
			throw new SystemException("ControlledObject o1 should be instanceof CarManager!");
		}
	}
	
	public static void fireEventToAll(String eventName, Parameter... parameter) {
		// Walks the map rather than the enemy list, so it reaches every engine registered by init,
		// whatever the current list holds.
		for (ModelEngine e : engines.values()) {
			e.getEventManager().handle(new Event(eventName, parameter), StateMachineContextImpl.create());
		}
	}
	
	public static void fireEventLater(String eventName, Parameter... parameter) {
		// Walks the current enemy list, so every listed car must already have an engine in the
		// map; otherwise get returns null and the call throws.
		for (EnemyCar car : data.enemies) {
			engines.get(car).getEventManager().handle(new Event(eventName, parameter), StateMachineContextImpl.create());
		}
	}
	
	public static void fireEventExceptCar(EnemyCar exCar, String eventName, Parameter... parameter) {
		for (EnemyCar car : data.enemies) {
			// Cars are compared with equals, so only the given car is skipped.
			if (!car.equals(exCar)) {
				engines.get(car).getEventManager().handle(new Event(eventName, parameter), StateMachineContextImpl.create());
			}			
		}
	}
	
	public static void fireEventLater(EnemyCar car, String eventName, Parameter... parameter) {
		engines.get(car).getEventManager().handle(new Event(eventName, parameter), StateMachineContextImpl.create());
	}
	
	/**
	 * Same lookup as fireEventLater for one car, but calls handleAndWait instead of handle.
	 */
	public static void fireEventAndWait(EnemyCar car, String eventName, Parameter... parameter) {
		engines.get(car).getEventManager().handleAndWait(new Event(eventName, parameter), StateMachineContextImpl.create());
	}
}
