/*
 * Holds a CountedLock and a released flag that starts false.
 */
package app.tasks2;

public final class LockHolder {

    public final CountedLock lock = new CountedLock();
    public boolean released = false;

    public LockHolder(ScheduledCallback owner) {
    }
}
