/*
 * Dialog button handler that finishes the splash activity when clicked, which ends the splash
 * screen.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.SplashActivity;

public final class SplashFinishListener implements DialogInterface.OnClickListener
{
	public final SplashActivity activity;
	
	public SplashFinishListener(SplashActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
