/*
 * Full-screen, portrait-only host activity for the scanner fragment. onAttachFragment keeps a
 * reference to the attached CsCameraScannerFragment. setupListeners reads the "OPTIONS"
 * ScanOptions extra and starts that fragment's scanner with no listener, so the fragment's channel
 * callbacks are skipped. Because onPause finishes the activity, leaving the screen ends the scan
 * instead of pausing it.
 */
package com.ixvalio.camera_scanner.features.cameraScanner;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import app.camerascanner.KeyboardDismissActivity;

import app.scanner.ScanOptions;

public class CsCameraScannerActivity extends KeyboardDismissActivity
{
    public CsCameraScannerFragment fragment;

    @Override
    public final void initViews()
    {
    }

    @Override
    public final void setupListeners ()
    {
        if (getIntent() != null)
        {
            // Needs fragment to be set already by onAttachFragment; otherwise the startScanner
            // call below has nothing to run on.
            ScanOptions options = (ScanOptions) getIntent().getSerializableExtra("OPTIONS");
            fragment.startScanner(null, options);
        }
    }

    @Override
    public final void onAttachFragment(Fragment fragment){

        super.onAttachFragment(fragment);
        if(fragment instanceof CsCameraScannerFragment){
            this.fragment = (CsCameraScannerFragment)fragment;
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // Each flag is XOR-toggled rather than OR-ed in, so a flag already set on the decor view
        // is cleared. For example, if FULLSCREEN was on, the line for it turns it off.
        uiOptions ^= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        uiOptions ^= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions ^= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide navigation bar
        uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        // Locks the screen to portrait, which is why the lint warning is suppressed on this
        // method.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Finishing here means the activity never resumes; returning to the scanner needs a fresh
        // launch with new OPTIONS.
        finish();
    }
}
