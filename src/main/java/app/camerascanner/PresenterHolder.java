/*
 * Holds a presenter of some DetectionHandler type, which subclasses assign.
 */
package app.camerascanner;

public abstract class PresenterHolder<V extends DetectionHandler> {
    public V presenter;
}
