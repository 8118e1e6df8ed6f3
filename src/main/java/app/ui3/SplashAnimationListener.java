/*
 * Animation listener on the splash screen that, when the animation ends, starts the splash
 * activity's network requests and stores them in its fields; the start and repeat callbacks do
 * nothing.
 */
package app.ui3;

import android.view.animation.Animation;

import app.api.request.GeneralConfigRequest;
import app.api.request.ProfileRequest;
import app.navigation.AccountPrefs;
import br.com.ralratro.mobitsplaza.SplashActivity;

public final class SplashAnimationListener implements Animation.AnimationListener
{
	public final SplashActivity activity;
	
	public SplashAnimationListener(SplashActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onAnimationStart(Animation animation)
	{
	
	}
	
	@Override
	public void onAnimationEnd(final Animation animation)
	{
		// A profile request starts only for a logged-in user, while the general config request
		// starts every time, and both carry the stored cookie.
		if(AccountPrefs.isLoggedIn(activity.getBaseContext()))
		{
			activity.cardConnection = new ProfileRequest(activity, AccountPrefs.getCookie(activity));
			activity.cardConnection.start();
		}
		
		activity.configConnection = new GeneralConfigRequest(activity, AccountPrefs.getCookie(activity));
		activity.configConnection.start();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation)
	{
	
	}
}
