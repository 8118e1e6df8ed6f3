/*
 * Enum range check that accepts exactly 0 through 4, shared through INSTANCE; ToggleSettings
 * passes it into its message info.
 */
package app.protocol;

import com.google.protobuf.Internal.EnumVerifier;

public final class EnumRangeVerifier0To4 implements EnumVerifier {
    public static final EnumRangeVerifier0To4 INSTANCE = new EnumRangeVerifier0To4();

    @Override
    public final boolean isInRange(int value) {
        return value == 0 || value == 1 || value == 2 || value == 3 || value == 4;
    }
}
