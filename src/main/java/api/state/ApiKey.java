/*
 * Identifies an API by its Api instance, options and tag, for use as a map key. The hash is
 * computed once in the constructor from the same three fields that equals compares.
 */
package api.state;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

/**
 * Identifies an API together with its options and tag.
 *
 * @param <O> The type of the API's options.
 */
public final class ApiKey<O extends Api.ApiOptions> {

    public final int hash;
    public final Api<O> api;
    public final O option;
    public final String tag;

    public ApiKey(Api<O> api, O option, String tag) {
        this.api = api;
        this.option = option;
        this.tag = tag;
        // Computed once from the three final references; hashCode returns this cached value
        // instead of rehashing on every lookup.
        this.hash = Arrays.hashCode(new Object[]{this.api, this.option, this.tag});
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // The identity short-circuit skips the field comparisons when a key is compared with
        // itself.
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ApiKey<?>)) {
            return false;
        }

        ApiKey<?> that = (ApiKey<?>) obj;
        // All three fields must match, and any of them may be null, so a key with a null tag only
        // equals another key with a null tag.
        return Objects.equal(this.api, that.api)
                && Objects.equal(this.option, that.option)
                && Objects.equal(this.tag, that.tag);
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
