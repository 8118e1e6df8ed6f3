/*
 * Value key that pairs an ApiKey with a Feature so the pair can be used in hash maps and sets.
 * equals compares both fields with the null-tolerant Objects.equal, hashCode hashes the same two
 * fields, and toString lists them by name.
 */
package api.state;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class ApiFeatureKey {
    public final ApiKey<?> key;
    public final Feature feature;

    public ApiFeatureKey(ApiKey<?> client, Feature featureType) {
        this.key = client;
        this.feature = featureType;
    }

    @Override
    public final boolean equals(Object otherKey) {
        if (otherKey != null && otherKey instanceof ApiFeatureKey) {
            ApiFeatureKey otherFeatureKey = (ApiFeatureKey) otherKey;
            return Objects.equal(this.key, otherFeatureKey.key)
                    && Objects.equal(this.feature, otherFeatureKey.feature);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the fields that equals compares, so two keys that are equal always
        // produce the same hash; either field may be null.
        return Arrays.hashCode(new Object[]{this.key, this.feature});
    }

    @Override
    public final String toString() {
        Objects.ToStringHelper valueHelper = Objects.toStringHelper(this);
        valueHelper.add("key", this.key);
        valueHelper.add("feature", this.feature);
        return valueHelper.toString();
    }
}
