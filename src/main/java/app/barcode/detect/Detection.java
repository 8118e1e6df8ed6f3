package app.barcode.detect;

import android.graphics.Rect;

import com.google.mlkit.vision.barcode.common.Barcode;

/**
 * One barcode found in a camera frame, with its box in the frame's coordinates (null when ML Kit
 * could not place it).
 */
public final class Detection {

    public final Barcode barcode;
    public final Rect boundingBox;

    public Detection(Barcode barcode) {
        this.barcode = barcode;
        this.boundingBox = barcode.getBoundingBox();
    }
}
