/*
 * Dialog button handler that finishes the splash activity, so choosing this button closes the
 * splash screen.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.SplashActivity;

public final class SplashCloseListener implements DialogInterface.OnClickListener
{
	public final SplashActivity activity;

	public SplashCloseListener(SplashActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
