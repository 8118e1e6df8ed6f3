package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;

/**
 * Empty Listener of {@link DialogInterface}. Provides a dummy {@link #onClick(DialogInterface, int)} .
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * Does nothing, so a button can be registered without an action of its own.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
