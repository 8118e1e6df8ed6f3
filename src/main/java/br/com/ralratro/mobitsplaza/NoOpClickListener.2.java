package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Dialog button handler that does nothing, so the button only closes the dialog.
 */
public final class NoOpClickListener implements OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//no-op
	}
}
