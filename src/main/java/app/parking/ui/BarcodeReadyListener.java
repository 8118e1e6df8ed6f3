/*
 * Forwards readiness to a dispatcher: when onReady fires, it posts an ActivityAction of kind 1
 * that carries the barcode activity given at construction.
 */
package app.parking.ui;

import actions.ActivityAction;
import br.com.ralratro.mobitsplaza.BarcodeActivity;
import callbacks.ReadyCallback;
import dispatch.Dispatcher;

public final class BarcodeReadyListener implements ReadyCallback {
    public final BarcodeActivity activity;

    public BarcodeReadyListener(BarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReady(Dispatcher dispatcher) {
        dispatcher.post(new ActivityAction(1, this.activity));
    }
}
