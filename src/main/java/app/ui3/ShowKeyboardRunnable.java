/*
 * Focuses the highlights screen's search view and asks the input method to show the soft keyboard
 * for it.
 */
package app.ui3;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.mobitsplaza.DestaquesActivity;

public final
class ShowKeyboardRunnable implements Runnable {

    public final DestaquesActivity activity;

    public ShowKeyboardRunnable(DestaquesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // showSoftInput targets the focused view, so focus is requested first.
        activity.searchView.requestFocus();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.searchView, 0);
    }
}
