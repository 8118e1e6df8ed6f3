package api.state;

import support.ObjectUtils;

import java.util.Arrays;

/**
 * Identifies an API together with its options and tag.
 *
 * @param <O> The type of the API's options.
 */
public final class ApiKey<O extends com.google.android.gms.common.api.a_2.c_2> {

    /**
     * The hash is computed once in the constructor from api, option and tag.
     */
    public final int hash;
    public final com.google.android.gms.common.api.a_2<O> api;
    public final O option;
    public final String tag;

    public ApiKey(com.google.android.gms.common.api.a_2<O> api, O option, String tag) {
        this.api = api;
        this.option = option;
        this.tag = tag;
        // The fields are final, so the cached hash agrees with equals as long as api, option and
        // tag keep their own hash codes.
        this.hash = Arrays.hashCode(new Object[]{this.api, this.option, this.tag});
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ApiKey<?>)) {
            return false;
        }

        ApiKey<?> that = (ApiKey<?>) obj;
        return ObjectUtils.equal(this.api, that.api)
                && ObjectUtils.equal(this.option, that.option)
                && ObjectUtils.equal(this.tag, that.tag);
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
