package app.ui3;

import android.content.Context;

import app.api.request.ApiTask;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

/**
 * Error step of the Mobilicidade requests. Those requests send the access token kept in the
 * shared preferences, fetching a new one only when none is kept. When the server refuses the token
 * (-401) or a new one could not be fetched (10502), the kept token is dropped and the request is
 * run again through the listener, at most MAX_RETRIES times in a row. Any other error is left to
 * the caller. The caller zeroes both counters after each success.
 */
public final class ErrorHandler {

    /** resolve result: the request was started again, so the caller keeps its progress dialog. */
    public static final int RETRYING = 4;

    /** resolve result: not handled here; the caller reports the error. */
    public static final int NOT_RESOLVED = -1;

    public static final int MAX_RETRIES = 1;

    /**
     * The screen that runs the requests. It shows messages, logs events and starts a request again.
     */
    public interface ErrorResolutionListener {
        void showMessage(String message);

        void sendEvent(String event, String category, String status, String message);

        void retryRequest(ApiTask task);
    }

    public final Context context;
    public final ErrorResolutionListener listener;

    /** Errors seen since the last success. */
    public int errorCount;

    /** Requests started again since the last success. */
    public int retryCount;

    public ErrorHandler(Context context, ErrorResolutionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public int resolve(ApiTask task) {
        this.errorCount++;
        if (task.error == null) {
            return NOT_RESOLVED;
        }
        int code = task.error.getCode();
        if ((code == -401 || code == 10502) && this.retryCount < MAX_RETRIES) {
            this.retryCount++;
            // Without a kept token the next request fetches a new one first.
            this.context.getSharedPreferences(this.context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE)
                    .edit()
                    .remove(this.context.getString(R.string.mobilicidade_access_token))
                    .commit();
            this.listener.retryRequest(task);
            return RETRYING;
        }
        return NOT_RESOLVED;
    }
}
