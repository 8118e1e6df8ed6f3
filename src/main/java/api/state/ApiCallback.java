/*
 * Abstract base for API work items: each one carries an int kind fixed at construction, and
 * subclasses supply failure and exception reporting, execution against a BaseActivity2, and
 * attachment to a CallTracker.
 */
package api.state;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class ApiCallback {
    public final int kind;

    public static Status statusFromRemoteException(RemoteException exception) {
        // The message is the simple class name, a colon and the localized message, so a
        // DeadObjectException with message "gone" gives "DeadObjectException: gone".
        return new Status(19, null,
                exception.getClass().getSimpleName() + ": " + exception.getLocalizedMessage());
    }

    public ApiCallback(int kind) {
        this.kind = kind;
    }

    public abstract void onFailure(Status status);

    public abstract void onException(RuntimeException exception);

    /**
     * Implementations may throw DeadObjectException, so callers must handle it themselves.
     */
    public abstract void runTask(BaseActivity2<?> activity) throws DeadObjectException;

    public abstract void attach(CallTracker tracker, boolean enabled);
}
