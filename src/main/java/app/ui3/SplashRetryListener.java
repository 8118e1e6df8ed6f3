package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.SplashActivity;

// Closes the prompt and continues startup unless the terms screen is opened.
public final class SplashRetryListener implements DialogInterface.OnClickListener
{
	public final SplashActivity activity;

	public SplashRetryListener(SplashActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The prompt closes first, whichever path continues afterwards.
		dialog.dismiss();
		if(!activity.openTermoIfNotAccepted())
		{
			activity.checkStartupRequirements();
		}
	}
}
