package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Bottom bar of the bottom-bar navigation mode. Screens only react to a tap on an item, so their
 * listener returns nothing; every tapped item is shown as selected, and the screen re-checks the
 * right one on resume.
 */
public class CustomBottomNavigationView extends BottomNavigationView {

    /**
     * Told which bar item was tapped.
     */
    public interface BottomItemSelectedListener {
        void onNavigationItemSelected(@NonNull MenuItem item);
    }

    public CustomBottomNavigationView(Context context) {
        super(context);
    }

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemSelectedListener(final BottomItemSelectedListener listener) {
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        super.setOnItemSelectedListener(item -> {
            listener.onNavigationItemSelected(item);
            return true;
        });
    }
}
