/*
 * Offers one shared INSTANCE of an OfertaItem subclass that adds no members.
 */
package app.tasks2;

public final class NoOpHandler extends OfertaItem {
    public static final NoOpHandler INSTANCE = new NoOpHandler();
}
