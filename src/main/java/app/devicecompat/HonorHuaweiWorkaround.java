/*
 * Empty marker quirk type whose instances carry no state or behavior.
 */
package app.devicecompat;

import androidx.camera.core.impl.Quirk;

public final class HonorHuaweiWorkaround implements Quirk {
}
