/*
 * About screen. onCreate shows the installed version name prefixed with "v". The click handlers
 * open the contact screen, the store rating page or the site, logging an analytics event for the
 * last two. onResume records a screen view under the ga_sobre name.
 */
package br.com.ralratro.mobitsplaza;

import app.ui3.BaseActivity;
import app.analytics.Analytics;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class SobreActivity extends BaseActivity {

    public void enviarEmail(View v) {
        // The contact screen's class is taken from the runtime class of the instance the factory
        // creates; no analytics event is logged.
        startActivity(new Intent(getApplicationContext(), 
                RalratroPlazaApplication.screenFactory.createActivity(ContatoActivity.class).getClass()));
    }

    public void irParaPaginaDeAvaliacao(View v) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_sobre)));
        params.putString("aplicativo", truncateText(getString(R.string.ga_loja_de_apps)));
        analytics.logEvent("abrir_aplicativo", params);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.url_fixa_avaliacao_google_play) + getPackageName()));
        // FLAG_ACTIVITY_NEW_DOCUMENT opens the rating page as its own entry in the recent tasks
        // list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivity(intent);
        
    }

    public void irParaSite(View v) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_sobre)));
        params.putString("mini_browser", truncateText(getString(R.string.ga_sucesso_nao)));
        analytics.logEvent("abrir_navegador", params);
        // The site opens in the browser.
        openUrl(getString(R.string.url_site_ralratro_plaza));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sobre);
        String nomePacote = getPackageName();
        String versao = "";
        // If the package lookup throws NameNotFoundException, versao stays empty and the label
        // reads just "v".
        try {
            versao = this.getPackageManager().getPackageInfo(nomePacote, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView versaoApp = (TextView) findViewById(R.id.sobre_versao);
        versaoApp.setText("v" + versao);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.trackScreen(this,
                getApplication().getString(R.string.ga_sobre));
    }
}
