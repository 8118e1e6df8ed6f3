/*
 * A Status pending result with no API client; on failure, the failure Status itself becomes the
 * result.
 */
package api.state;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class StatusPendingResult
extends BasePendingResult<Status> {
    public StatusPendingResult() {
        super((com.google.android.gms.common.api.GoogleApiClient) null);
    }

    @Override
    public final Status createFailedResult(Status status) {
        return status;
    }
}
