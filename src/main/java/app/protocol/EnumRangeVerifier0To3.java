/*
 * Enum range check that accepts exactly 0, 1, 2 and 3; negatives and values from 4 up fail. It is
 * shared through INSTANCE.
 */
package app.protocol;

import com.google.protobuf.Internal.EnumVerifier;

public final class EnumRangeVerifier0To3 implements EnumVerifier {
    public static final EnumRangeVerifier0To3 INSTANCE = new EnumRangeVerifier0To3();

    @Override
    public final boolean isInRange(int value) {
        return value == 0 || value == 1 || value == 2 || value == 3;
    }
}
