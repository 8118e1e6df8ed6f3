package app.navigation;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detecta um clique curto, ignorando cliques longos.
 */
public final class TapListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
