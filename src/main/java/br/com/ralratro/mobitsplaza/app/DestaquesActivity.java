/*
 * Home screen that sends each button tap to another screen. Each navigation handler asks
 * RalratroPlazaApplication.screenFactory for an instance of the wanted activity and launches that
 * instance's runtime class, sometimes with an extra taken from a string resource or from the
 * tapped view's tag. onCreate reads an integer from this activity's manifest metadata and uses it
 * to place either a dynamic or a static fragment, with a progress dialog shown meanwhile. onCreate
 * builds partnerFidelityPage last, and irParaFidelidadeBe and onActivityResult both use that
 * field. The fidelity handler chooses the program screen or the login screen from the stored
 * client JSON and the account cookie.
 */
package br.com.ralratro.mobitsplaza.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.GuardarVagaActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarLojasComTagActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity;
import br.com.ralratro.mobitsplaza.LoginFidelidadeActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.navigation.AccountPrefs;
import app.partner.PartnerFidelityPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apresenta os botões de funcionalidades principais do App.
 */
public class DestaquesActivity extends br.com.ralratro.mobitsplaza.DestaquesActivity {

    /**
     * onCreate creates this dialog only when none is showing, and dismisses it right after the
     * fragment transaction is committed.
     */
    public ProgressDialog progressDialog;
    // Page for partner fidelity page.
    public PartnerFidelityPage partnerFidelityPage;

    public void irParaAlimentacao(View view)
    {
        // The activity started is the runtime class of the object screenFactory returns, so a
        // substituted subclass is launched instead of the named one.
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarLojasAlimentacaoActivity.class).getClass());
        startActivity(it);
    }

    public void irParaAreaExpansao(View view)
    {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarLojasActivity.class).getClass());
        // Launches the same store list as irParaLojas, adding an "area" extra that holds the
        // expansion-area string resource.
        it.putExtra("area",getString(R.string.area_loja_expansao));
        startActivity(it);
    }

    public void irParaCinema(View view)
    {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarFilmesActivity.class).getClass());
        startActivity(it);
    }

    public void irParaCupons(View view)
    {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarCuponsActivity.class).getClass());
        startActivity(it);
    }

    public void irParaEstacionamento(View view)
    {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(EstacionamentoActivity.class).getClass());
        // Every for-result launch here uses request code 4000. onActivityResult handles only
        // partnerFidelityPage.requestCode itself and passes every result on to super.
        startActivityForResult(it, 4000);
    }

    public void irParaEventos(View view)
    {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarEventosActivity.class).getClass());
        startActivity(it);
    }

    public void irParaFidelidade(View view)
    {
        JSONObject objCliente;
        // Reads the client stored as a JSON string. A missing key yields "", which fails to parse,
        // so a missing or malformed value leaves an empty object.
        SharedPreferences sPrefs = getSharedPreferences("cliente", Context.MODE_PRIVATE);
        try {
            objCliente = new JSONObject(sPrefs.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            objCliente = new JSONObject();
        }

        // The stored program code is checked only when the account cookie is non-empty; with no
        // cookie, the login screen opens.
        if (!AccountPrefs.getCookie(this).equalsIgnoreCase("")) {
            // Verifica se possui programa de origem.
            String codigoModalidade = "";
            try {
                // isNull is true both for an absent key and for a JSON null, and in either case
                // the code stays empty.
                if(!objCliente.isNull("codigo_modalidade")){
                    codigoModalidade = objCliente.getString("codigo_modalidade");
                }
            } catch (JSONException e) {
                codigoModalidade = "";
            }

            // For example, with a cookie set and codigo_modalidade "A1", the program screen opens
            // and the method returns. With a cookie but no code, control falls through to the
            // login screen.
            if (!codigoModalidade.equalsIgnoreCase("")) {
                Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ProgramaDeFidelidadeActivity.class).getClass());
                startActivityForResult(it, 4000);
                return;
            }
        }

        // This line is reached when there is no cookie or no stored program code.
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(LoginFidelidadeActivity.class).getClass());
        startActivityForResult(it, 4000);


    }

    public void irParaFidelidadeBe(View view) {
        // Depends on partnerFidelityPage having been assigned at the end of onCreate.
        partnerFidelityPage.openItem();
    }

    public void irParaGuardarVaga(View view)
    {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(GuardarVagaActivity.class).getClass());
        startActivityForResult(it, 4000);
    }

    public void irParaLojas(View view)
    {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarLojasActivity.class).getClass());
        startActivity(it);
    }

    public void irParaLojasComTag(View view)
    {
        // The tag set on the tapped view in the layout becomes the "tag" extra for the tagged
        // store list.
        String tag = view.getTag().toString();

        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarLojasComTagActivity.class).getClass());
        it.putExtra("tag",tag);
        startActivity(it);
    }

    public void irParaNoticias(View view)
    {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarNoticiasActivity.class).getClass());
        startActivity(it);
    }

    public void irParaPromocoes(View view)
    {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarPromocoesActivity.class).getClass());
        startActivity(it);
    }

    public void irParaServicos(View view)
    {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarServicosDoShoppingActivity.class).getClass());
        startActivity(it);
    }

    public void irParaSite(View view)
    {
        Bundle dadosAnalytics = new Bundle();
        // Each analytics value passes through truncateText before it is logged.
        dadosAnalytics.putString("categoria", truncateText(getString(R.string.ga_tela_inicial)));
        dadosAnalytics.putString("item_nome", truncateText(getString(R.string.ga_tela_inicial_site)));
        dadosAnalytics.putString("mini_browser", truncateText(getString(R.string.ga_sucesso_nao)));
        analytics.logEvent("abrir_navegador", dadosAnalytics);

        // The view's tag is opened as a URL after the event is logged.
        openUrl(view.getTag().toString());
    }

    public void irParaTeatro(View view)
    {
        Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarEspetaculosActivity.class).getClass());
        startActivity(it);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for the partner page's request code start its request. The acceptance
        // time comes from the "tempoAceite" extra, with 0 when the extra is absent and 0 when data
        // is null.
        if (requestCode == partnerFidelityPage.requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                partnerFidelityPage.startRequest(data.getLongExtra("tempoAceite", 0));
            } else {
                partnerFidelityPage.startRequest(0);
            }
        }

        // Runs for every result, including the partner result handled above and the 4000 launches.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.destaques);

        // Avoids stacking a second dialog when one from an earlier call is still showing.
        if(progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
            progressDialog.setCancelable(false);
        }

        // Starts from the static-screen resource value, so the static fragment is used when the
        // metadata lookup fails.
        int tipoTela = RalratroPlazaApplication.appContext.getResources().getInteger(R.integer.tela_inicial_estatica);
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            // getInt falls back to the same static value when TIPO_TELA_DESTAQUE is not declared.
            tipoTela = info.metaData.getInt("TIPO_TELA_DESTAQUE", RalratroPlazaApplication.appContext.getResources().getInteger(R.integer.tela_inicial_estatica));
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the static default set above stays in place.
            e.printStackTrace();
        }

        // For example, if the metadata equals the tela_inicial_dinamica resource, the dynamic
        // fragment is used; any other value leads to the static one.
        if (tipoTela == getResources().getInteger(R.integer.tela_inicial_dinamica)) {
            // The factory may return a subclass, so the result is cast to the expected fragment
            // type.
            DestaquesDinamicaFragment f = (DestaquesDinamicaFragment) RalratroPlazaApplication.screenFactory.createFragment(DestaquesDinamicaFragment.class);
            FragmentManager fm = getSupportFragmentManager();
            // commitAllowingStateLoss lets the replace go through even if state was already saved, at
            // the cost of losing it on restore.
            fm.beginTransaction().replace(R.id.destaques_conteudo, f, null).commitAllowingStateLoss();
            // The dialog closes as soon as the replace is committed, without waiting for the
            // fragment to load anything.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else {
            // Same steps as the dynamic branch: replace the content container, then dismiss the
            // dialog.
            DestaquesEstaticaFragment f = (DestaquesEstaticaFragment) RalratroPlazaApplication.screenFactory.createFragment(DestaquesEstaticaFragment.class);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.destaques_conteudo, f, null).commitAllowingStateLoss();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        // Created after the fragment transaction. Both irParaFidelidadeBe and onActivityResult
        // dereference this field.
        partnerFidelityPage = new PartnerFidelityPage(this);
    }
}
