package ru.ifmo.control.event;

/**
 * Provider p2 of the game model. The menu, the keys and the window focus fire their events through
 * the static methods it inherits, and so share the parent's single static engine.
 */
public class UserEventProvider extends GameEventProvider {

}
