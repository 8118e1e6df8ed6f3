/*
 * Pairs a monitor object with a use count that starts at zero.
 */
package app.tasks2;

public final class CountedLock {

    public final Object lock = new Object();
    public int useCount = 0;
}
