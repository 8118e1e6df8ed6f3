package api.state;

import services.ConnectionStatus;
import support.Checks;

/**
 * Holds a connection result together with an int code.
 */
public final class StatusHolder {
    public final int errorCode;
    public final ConnectionStatus connectionResult;

    /**
     * Checks.requireNonNull guards connectionResult before it is stored; errorCode is stored as
     * given.
     */
    public StatusHolder(ConnectionStatus connectionResult, int errorCode) {
        Checks.requireNonNull(connectionResult);
        this.connectionResult = connectionResult;
        this.errorCode = errorCode;
    }
}
