package app.overlay;

import com.ixvalio.camera_scanner.helpers.camera.CsGraphicOverlay;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Holds the overlay, the graphic drawn on it and the listener for one tracked detection: the box shows while the
 * barcode is in view, and the listener hears of the barcode when it is first found.
 */
public final class ObjectBoxInfo extends Tracker<Barcode> {
    public CsGraphicOverlay<ObjectBoxGraphic> overlay;
    public ObjectBoxGraphic graphic; // 图像
    public ObjectBoxListener listener;
    private boolean missing;

    public ObjectBoxInfo(CsGraphicOverlay<ObjectBoxGraphic> overlay, ObjectBoxGraphic graphic, ObjectBoxListener proc) {
        this.overlay = overlay;
        this.graphic = graphic;
        this.listener = proc;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        graphic.detectedObject = item;
        overlay.add(graphic);
        listener.onObjectDetected(item);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        graphic.detectedObject = item;
        if (missing) {
            missing = false;
            overlay.add(graphic);
        }
        overlay.postInvalidate();
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        missing = true;
        overlay.remove(graphic);
    }

    @Override
    public void onDone() {
        overlay.remove(graphic);
    }
}
