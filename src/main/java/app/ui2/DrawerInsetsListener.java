/*
 * Lets a DrawerLayout handle the top system inset itself. A positive status bar height tells the
 * drawer to draw its status bar background. The insets are then consumed, so they are not passed
 * on further.
 */
package app.ui2;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        boolean canDrawColoredStatusBar;
        DrawerLayout drawer = (DrawerLayout) view;

        int statusBarHeight = windowInsets.getSystemWindowInsetTop();
        if (statusBarHeight > 0) {
            canDrawColoredStatusBar = true;
        } else {
            canDrawColoredStatusBar = false;
        }

        drawer.setChildInsets(windowInsets, canDrawColoredStatusBar);
        // The view skips drawing only when there is neither a status bar area nor a background to
        // paint.
        drawer.setWillNotDraw(!canDrawColoredStatusBar && drawer.getBackground() == null);
        drawer.requestLayout();

        return windowInsets.consumeSystemWindowInsets();
    }
}
