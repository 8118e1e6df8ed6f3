package app.api.request;

/**
 * Base of the requests to the mall's web service that may go to another address than the
 * application's base URL ({@link #getUrl()}).
 */
public abstract class BaseRequest extends ApiTask {

    /**
     * Server environment the requests are sent to. Only the default one exists: every environment
     * uses the base URL of the application.
     */
    public static int environment = 0;

    public BaseRequest(RequestListener listener) {
        super(listener);
    }

    /** GET, unless the request says otherwise. */
    @Override
    public String getMethod() {
        return "GET";
    }

    /** No path: the base URL itself, unless the request says otherwise. */
    @Override
    public String getPath() {
        return "";
    }

    /** Full address of the request: by default the application's base URL followed by the path. */
    public String getUrl() {
        return super.buildUrl();
    }

    @Override
    public String buildUrl() {
        return getUrl();
    }
}
