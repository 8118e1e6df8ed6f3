/*
 * Hides the soft keyboard when a quick tap lands outside the focused text field. On down,
 * dispatchTouchEvent records the time. On an up within 150 ms, it hides the keyboard only if no
 * EditText in the content view, found by a recursive walk, contains the tap. Every event is still
 * passed on to normal dispatch. onCreate calls initViews before setContentView and setupListeners
 * after it.
 */
package app.camerascanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

public abstract class KeyboardDismissActivity extends Activity {
    /**
     * Elapsed realtime of the last ACTION_DOWN; it is 0 before any touch.
     */
    public long lastTouchTime = 0;

    public abstract void initViews();

    public abstract void setupListeners();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before setContentView, so views from this layout cannot be found by id
        // yet.
        initViews();
        setContentView(R.layout.cs_activity_camera_scanner);
        setupListeners();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = SystemClock.elapsedRealtime();
                break;
            case MotionEvent.ACTION_UP:
                // a short tap outside every EditText hides the keyboard
                if (SystemClock.elapsedRealtime() - lastTouchTime <= 150) {
                    final View focusedView = this.getCurrentFocus();
                    if (focusedView instanceof EditText) {
                        final Rect bounds = new Rect();
                        focusedView.getGlobalVisibleRect(bounds);
                        final int x = (int) event.getRawX();
                        final int y = (int) event.getRawY();
                        if (!bounds.contains(x, y)) {
                            final ViewGroup contentViewGroup = findViewById(android.R.id.content);
                            final ArrayList<EditText> editTexts = new ArrayList<EditText>();
                            collectEditTexts(contentViewGroup, editTexts);
                            for (final EditText editText : editTexts) {
                                // The same Rect is reused for each field, and a tap inside any
                                // EditText skips the hide.
                                editText.getGlobalVisibleRect(bounds);
                                if (bounds.contains(x, y)) {
                                    return super.dispatchTouchEvent(event);
                                }
                            }
                            hideKeyboard(focusedView);
                        }
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public static void collectEditTexts(final ViewGroup viewGroup, final ArrayList<EditText> editTexts) {
        // The walk is depth-first, so fields are collected in layout order, and groups are checked
        // before EditText.
        for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; ++i) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectEditTexts((ViewGroup) child, editTexts);
            } else if (child instanceof EditText) {
                editTexts.add((EditText) child);
            }
        }
    }

    public void hideKeyboard(final View view) {
        final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the focused view's window token with no flags.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
