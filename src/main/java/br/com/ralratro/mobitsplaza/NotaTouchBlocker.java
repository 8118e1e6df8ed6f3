package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

// Consumes every touch so the tabs cannot be used to change pages
public final class NotaTouchBlocker implements View.OnTouchListener {

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    // Returning true consumes every event, so the tab layout never reacts to touches.
	    return true;
	}
}
