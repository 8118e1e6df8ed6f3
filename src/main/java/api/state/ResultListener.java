/*
 * Single-method callback that is handed a Result; onResult takes the plain Result type rather than
 * R.
 */
package api.state;

import com.google.android.gms.common.api.Result;

public interface ResultListener<R> {
    void onResult(Result result);
}
