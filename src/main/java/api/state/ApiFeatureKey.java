package api.state;

import services.ApiFeature;
import support.ObjectUtils;

import java.util.Arrays;

/**
 * Map key made of an API key and a feature.
 */
public final class ApiFeatureKey {
    public final ApiKey<?> key;
    public final ApiFeature feature;

    public ApiFeatureKey(ApiKey<?> client, ApiFeature featureType) {
        this.key = client;
        this.feature = featureType;
    }

    /**
     * Equal when both key and feature are equal; hashCode hashes the same two fields, so equal
     * keys hash alike.
     */
    @Override
    public final boolean equals(Object otherKey) {
        if (otherKey != null && otherKey instanceof ApiFeatureKey) {
            ApiFeatureKey otherFeatureKey = (ApiFeatureKey) otherKey;
            return ObjectUtils.equal(this.key, otherFeatureKey.key)
                    && ObjectUtils.equal(this.feature, otherFeatureKey.feature);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.key, this.feature});
    }

    @Override
    public final String toString() {
        ObjectUtils.StringHelper valueHelper = new ObjectUtils.StringHelper(this);
        valueHelper.add("key", this.key);
        valueHelper.add("feature", this.feature);
        return valueHelper.toString();
    }
}
