package app.ui;

import android.view.View;

import e1.a0_2;
import e1.r0_2;

import ga.r_2;

/**
 * Grows the initial relative padding by the window insets and applies it to the view;
 * the side insets are swapped for right-to-left layouts.
 */
public final class InsetsPaddingListener implements r_2.b_2 {
    @Override
    public final r0_2 a(View view, r0_2 insets, r_2.c_2 padding) {
        padding.d += insets.a();
        // A layout direction of 1 marks right-to-left. In that case the end inset goes to a and
        // the start inset goes to c.
        boolean isRtl = a0_2.e_2.d(view) == 1;
        int startInset = insets.b();
        int endInset = insets.c();
        padding.a += isRtl ? endInset : startInset;
        padding.c += isRtl ? startInset : endInset;
        a0_2.e_2.k(view, padding.a, padding.b, padding.c, padding.d);
        return insets;
    }
}
