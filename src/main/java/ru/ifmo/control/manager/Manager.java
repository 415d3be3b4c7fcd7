/*
 * Base controlled object that holds the GameData used by the subclasses' action and condition
 * methods; setData must run before any of them dereferences it.
 */
package ru.ifmo.control.manager;

import com.evelopers.dalrilor.runtime.ControlledObject;

import ru.ifmo.control.GameData;

public class Manager implements ControlledObject {

	protected GameData data;
	
	public void setData(GameData data) {
		this.data = data;
	}

}
