package app.overlay;

import com.ixvalio.camera_scanner.helpers.camera.CsGraphicOverlay;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Keeps the overlay and listener handed to it; the field named info holds the listener. Makes the tracker of each
 * barcode the detector finds.
 */
public final class ObjectBoxFactory implements MultiProcessor.Factory<Barcode> {
    public CsGraphicOverlay<ObjectBoxGraphic> overlay;
    public ObjectBoxListener info;

    public ObjectBoxFactory(CsGraphicOverlay<ObjectBoxGraphic> overlay, ObjectBoxListener proc) {
        this.overlay = overlay;
        this.info = proc;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new ObjectBoxInfo(overlay, new ObjectBoxGraphic(overlay), info);
    }
}
