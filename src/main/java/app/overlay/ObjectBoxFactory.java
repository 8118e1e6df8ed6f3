package app.overlay;

import com.ixvalio.camera_scanner.helpers.camera.CsGraphicOverlay;

import detection.Event;
import tracking.DetectionProcessor;

/**
 * Keeps the overlay and listener handed to it; the field named info holds the listener.
 */
public final class ObjectBoxFactory implements DetectionProcessor.Factory<Event> {
    public CsGraphicOverlay<ObjectBoxGraphic> overlay;
    public ObjectBoxListener info;

    public ObjectBoxFactory(CsGraphicOverlay<ObjectBoxGraphic> overlay, ObjectBoxListener proc) {
        this.overlay = overlay;
        this.info = proc;
    }
}
