/*
 * Base for event lookups that always use GET and bypass the cache, holding the key that subclasses
 * put into their paths.
 */
package app.api.request;

public abstract class EventRequest2 extends CookieRequest {
    public String key;

    public EventRequest2(RequestListener listener, String token, String key) {
        super(listener, token);
        this.key = key;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final boolean useCache() {
        return false;
    }
}
