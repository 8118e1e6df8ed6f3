package core;

import android.content.Context;

/**
 * Shared state of the NF-e reader (MB Leitor NF): the host app sets the callback that receives the
 * result and the API key of the reader service before opening the reader screens.
 */
public final class AppRegistry {

    /**
     * Told the NFC-e URL once the receipt was read and processed, or that the user left the reader.
     */
    public interface Callback {
        void onUrlDetected(String url);

        void onUserAborted();
    }

    public static AppRegistry instance;

    public Callback callback;

    /** Sent as x-api-key to the reader service. */
    public String apiKey;

    public static synchronized AppRegistry get(Context context) {
        if (instance == null) {
            instance = new AppRegistry();
        }
        return instance;
    }
}
