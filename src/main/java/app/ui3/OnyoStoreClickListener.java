/*
 * Opens an app's store page named by string resources: logs an analytics event, tries the market
 * address, falls back to the Google Play address, then closes the intervention activity.
 */
package app.ui3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final
class OnyoStoreClickListener implements View.OnClickListener {

    public final IntervencaoOnyoActivity activity;

    public OnyoStoreClickListener(IntervencaoOnyoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The event records category, target app store and origin screen, each passed through
        // truncateText.
        Bundle eventBundle = new Bundle();
        eventBundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_onyo)));
        eventBundle.putString("aplicativo", activity.truncateText(activity.getString(R.string.ga_loja_de_apps)));
        eventBundle.putString("origem", activity.truncateText(activity.getString(R.string.ga_tela_inicial)));
        activity.analytics.logEvent("abrir_aplicativo", eventBundle);

        Activity self = activity.self;
        String url_market = activity.getString(R.string.url_onyo_market);
        String url_google_play = activity.getString(R.string.url_onyo_google_play);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_market));
        try {
            self.startActivity(intent);
        } catch (Exception ex) {
            // fall back to the Google Play address when the market address cannot be opened
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_google_play));
            self.startActivity(intent);
        }
        // Finish runs after either start succeeds; if the fallback start also throws, the
        // exception escapes and this line is not reached.
        activity.finish();
    }
}
