package app.devicecompat;

import compat.CompatWorkaround;

/**
 * Has no members; only its presence in DeviceWorkarounds.workarounds carries meaning.
 */
public final class HonorHuaweiWorkaround implements CompatWorkaround {
}
