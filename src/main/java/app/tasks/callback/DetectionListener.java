package app.tasks.callback;

/**
 * Receives, for each analysed camera frame, the list of {@link app.barcode.detect.Detection}s found
 * in it (possibly empty).
 */
public interface DetectionListener {

    void onBarcodesDetected(Object detections);
}
