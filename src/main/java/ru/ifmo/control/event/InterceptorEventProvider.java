/*
 * Adds the event names e6 and e7 to the car event provider.
 */
package ru.ifmo.control.event;

public class InterceptorEventProvider extends CarEventProvider {
    public static final String E6 = "e6";
    public static final String E7 = "e7";
}
