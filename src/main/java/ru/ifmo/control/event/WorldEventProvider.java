/*
 * Adds the world event names e80, e81 and e82 to the game event provider.
 */
package ru.ifmo.control.event;

public class WorldEventProvider extends GameEventProvider {
	
	public static final String E80 = "e80";
	public static final String E81 = "e81";
	public static final String E82 = "e82";
	
}
