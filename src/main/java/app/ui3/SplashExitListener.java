/*
 * Dialog button handler that finishes SplashActivity, whichever button was pressed.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.SplashActivity;

public final class SplashExitListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;
    public SplashExitListener(SplashActivity context) {
        activity = context;
    }
    @Override
    public void onClick(DialogInterface dialog, int which){
        // The which argument is ignored, so every button bound to this listener closes the splash
        // screen.
        activity.finish();
    }
}
