/*
 * Immutable pair of a ConnectionResult and an int code; only the result is checked.
 */
package api.state;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Holds a connection result together with an int code.
 */
public final class StatusHolder {
    public final int errorCode;
    public final ConnectionResult connectionResult;

    public StatusHolder(ConnectionResult connectionResult, int errorCode) {
        // A null result throws here, so connectionResult is never null; errorCode is not
        // range-checked.
        Preconditions.checkNotNull(connectionResult);
        this.connectionResult = connectionResult;
        this.errorCode = errorCode;
    }
}
