package app.ui3;

import android.view.View;

import app.navigation.IntentHelper;
import app.model2.ConfigManager;
import br.com.ralratro.mobitsplaza.SplashActivity;

/**
 * Opens the store URL from the splash screen's {@link ConfigManager}, passing
 * the {@code https://play.google.com} form of a {@code market://} link as the
 * fallback URL.
 */
public final class StoreLinkClickListener implements View.OnClickListener
{
	public final SplashActivity activity;
	public final IntentHelper opener;

	public StoreLinkClickListener(SplashActivity activity, IntentHelper opener)
	{
		this.activity = activity;
		this.opener = opener;
	}

	@Override
	public void onClick(View v)
	{
		// versionConfig must be set before a click; a null store URL throws in contains.
		ConfigManager config = activity.versionConfig;
		String storeUrl = config.getStoreUrl();
		String fallbackUrl = config.getStoreUrl().contains("market://")
			? config.getStoreUrl().replace("market://", "https://play.google.com/store/apps/")
			: storeUrl;
		opener.openUriWithFallback(config.getStoreUrl(), fallbackUrl);
	}
}
