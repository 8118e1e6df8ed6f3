package app.ui;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

/**
 * Grows the initial relative padding by the window insets and applies it to the view;
 * the side insets are swapped for right-to-left layouts.
 */
public final class InsetsPaddingListener implements ViewUtils.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding padding) {
        padding.bottom += insets.getSystemWindowInsetBottom();
        // A layout direction of 1 marks right-to-left. In that case the end inset goes to start and
        // the start inset goes to end.
        boolean isRtl = ViewCompat.getLayoutDirection(view) == 1;
        int startInset = insets.getSystemWindowInsetLeft();
        int endInset = insets.getSystemWindowInsetRight();
        padding.start += isRtl ? endInset : startInset;
        padding.end += isRtl ? startInset : endInset;
        ViewCompat.setPaddingRelative(view, padding.start, padding.top, padding.end, padding.bottom);
        return insets;
    }
}
