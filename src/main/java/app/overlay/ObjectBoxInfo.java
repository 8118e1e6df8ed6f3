package app.overlay;

import com.ixvalio.camera_scanner.helpers.camera.CsGraphicOverlay;

import detection.Event;
import tracking.DetectionTracker;

/**
 * Holds the overlay, the graphic drawn on it and the listener for one tracked detection.
 */
public final class ObjectBoxInfo extends DetectionTracker<Event> {
    public CsGraphicOverlay<ObjectBoxGraphic> overlay;
    public ObjectBoxGraphic graphic; // 图像
    public ObjectBoxListener listener;

    public ObjectBoxInfo(CsGraphicOverlay<ObjectBoxGraphic> overlay, ObjectBoxGraphic graphic, ObjectBoxListener proc) {
        this.overlay = overlay;
        this.graphic = graphic;
        this.listener = proc;
    }
}
