package app.navigation;

/**
 * Discards the delivered result; nothing further happens on completion.
 */
public final class GeofenceCallback implements j9.e_2 {
    @Override
    public final void a(Object result) {
        Void unused = (Void) result;
    }
}
