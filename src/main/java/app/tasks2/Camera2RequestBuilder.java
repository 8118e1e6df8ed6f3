/*
 * Turns a capture configuration into a camera2 CaptureRequest. Each deferrable surface in the
 * config is resolved to a real Surface through the caller's map. The config's options are copied
 * onto a builder from the device's template. Rotation and JPEG quality are then set explicitly,
 * the resolved surfaces are added as targets, and the config's tag is attached. applyOptions can
 * also be called on its own to copy options onto any existing builder.
 */
package app.tasks2;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import androidx.camera.core.impl.DeferrableSurface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import cameracore.Logger;
import cameraimpl.CaptureConfig;
import cameraimpl.CaptureOptions;
import cameraimpl.OptionKey;
import cameraimpl.OptionsMerger;
import camerainterop.ConfigProvider;

public final class Camera2RequestBuilder {
    /**
     * Copies every option onto the builder, treating each option key as a CaptureRequest.Key.
     */
    public static void applyOptions(CaptureRequest.Builder builder, CaptureOptions captureOptions) {
        CaptureOptions merged = OptionsMerger.from(ConfigProvider.ConfigEntry.from(captureOptions).options);
        for (CaptureOptions.Option option : merged.listOptions()) {
            CaptureRequest.Key key = (CaptureRequest.Key) option.getKey();
            try {
                // Builder.set throws IllegalArgumentException for a key the device does not
                // support. Catching it per key logs that one key and still applies the rest.
                builder.set(key, merged.retrieveOption(option));
            } catch (IllegalArgumentException unused) {
                Logger.log("CaptureRequestBuilder", "CaptureRequest.Key is not supported: " + key, null);
            }
        }
    }

    /**
     * Returns null when there is no device or the config lists no surfaces. Each surface in the
     * config must be a key in hashMap, which maps DeferrableSurface to Surface.
     */
    public static CaptureRequest buildCaptureRequest(CaptureConfig captureConfig, CameraDevice cameraDevice, HashMap hashMap) {
        try {
            if (cameraDevice == null) {
                return null;
            }
            List surfaces = captureConfig.getSurfaces();
            ArrayList arrayList = new ArrayList();
            Iterator it = surfaces.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Surface surface = (Surface) hashMap.get((DeferrableSurface) it.next());
                if (surface == null) {
                    // A surface missing from the map fails the whole build rather than silently
                    // dropping that target.
                    throw new IllegalArgumentException("DeferrableSurface not in configuredSurfaceMap");
                } else {
                    arrayList.add(surface);
                }
            }
            // A config with no surfaces yields null instead of a request with no output targets.
            if (arrayList.isEmpty()) {
                return null;
            }
            CaptureRequest.Builder createCaptureRequest = cameraDevice.createCaptureRequest(captureConfig.templateType);
            applyOptions(createCaptureRequest, captureConfig.options);
            OptionKey optionKey = CaptureConfig.OPTION_ROTATION;
            CaptureOptions captureOptions = captureConfig.options;
            // These explicit sets run after applyOptions, so they are the last values written for
            // the JPEG orientation and quality keys.
            if (captureOptions.containsOption(optionKey)) {
                createCaptureRequest.set(CaptureRequest.JPEG_ORIENTATION, (Integer) captureOptions.retrieveOption(optionKey));
            }
            OptionKey optionKey2 = CaptureConfig.OPTION_JPEG_QUALITY;
            if (captureOptions.containsOption(optionKey2)) {
                // JPEG_QUALITY takes a Byte, so the stored Integer is narrowed; 90 becomes (byte)
                // 90.
                createCaptureRequest.set(CaptureRequest.JPEG_QUALITY, Byte.valueOf(((Integer) captureOptions.retrieveOption(optionKey2)).byteValue()));
            }
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                createCaptureRequest.addTarget((Surface) it2.next());
            }
            // The tag is returned by CaptureRequest.getTag, letting capture callbacks tell which
            // config produced a request.
            createCaptureRequest.setTag(captureConfig.tag);
            return createCaptureRequest.build();
        } catch (Throwable throwable) {
            // Checked exceptions such as the CameraAccessException from createCaptureRequest
            // propagate unchanged, without being declared.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without wrapping or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
