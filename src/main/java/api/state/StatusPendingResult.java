package api.state;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class StatusPendingResult
extends BasePendingResult<Status> {
    public StatusPendingResult() {
        super(null);
    }

    /**
     * Returns the given status unchanged as the result.
     */
    @Override
    public final Status a(Status status) {
        return status;
    }
}
