package app.overlay;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Told of each barcode that a tracker starts to follow.
 */
public interface ObjectBoxListener {
    void onObjectDetected(Barcode barcode);
}
