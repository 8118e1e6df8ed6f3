/*
 * Asks the user to authorise data sharing for special offers. With no stored session cookie, the
 * main button first opens account registration, and onActivityResult accepts the authorisation
 * when that returns RESULT_OK. With a cookie, the button accepts at once. aceitarAutorizacao and
 * cancelarAutorizacao each read the stored client JSON for its id, write a flag into a preferences
 * file named after that id, set the result and finish.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import com.google.android.material.snackbar.Snackbar;

import app.ui3.BaseActivity;

import app.navigation.AccountPrefs;

import app.beacon4.BeaconPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;

public class IntervencaoFullLabActivity extends BaseActivity {

    public static final int DEFAULT_ID = 0;

    public Button entrarButton;
    public Button cancelarButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.intervencao_full_lab);

        TextView descricao = (TextViewCustomFont) findViewById(R.id.descricao_ofertas_especiais);
        entrarButton = findViewById(R.id.entrarButton);
        cancelarButton = findViewById(R.id.cancelarButton);

        String cookie = AccountPrefs.getCookie(this);
        // An empty cookie is read as logged out. The description and button label change, and the
        // button routes through registration instead of accepting directly.
        if (cookie.equalsIgnoreCase("")) {
            descricao.setText(getString(R.string.fulllab_descricao_autoriza_ofertas_especiais_deslogado, getString(R.string.app_name)));
            entrarButton.setText(getString(R.string.fulllab_autorizar_ofertas_especiais_deslogado));

            entrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getApplicationContext();
                    Class<CadastrarContaActivity> interessadoActivityClass = (Class<CadastrarContaActivity>) RalratroPlazaApplication.screenFactory.findClass(CadastrarContaActivity.class.getSimpleName());
                    Intent intent = new Intent(context, interessadoActivityClass);
                    intent.putExtra("index_tela", 106);
                    // Request code 4000 is the only one onActivityResult acts on, and only with
                    // RESULT_OK. A cancelled registration leaves this screen open for another
                    // choice.
                    startActivityForResult(intent, 4000);
                }
            });
        } else {
            entrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aceitarAutorizacao();
                }
            });
        }

        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelarAutorizacao();
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.trackScreen(this, getString(R.string.ga_ofertas_exclusivas_beacon));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 4000:
                        aceitarAutorizacao();
                        break;
                }
        }
    }

    public final void aceitarAutorizacao() {
        SharedPreferences clientePreferences = getSharedPreferences("cliente", 0);
        String clienteString = clientePreferences.getString("cliente_objeto", "");

        JSONObject cliente;
        try {
            cliente = new JSONObject(clienteString);
        } catch (JSONException e) {
            cliente = new JSONObject();
        }

        // If the client JSON is missing, unparsable or lacks an integer id, clienteId stays
        // DEFAULT_ID, so the flag lands in the preferences file named "0".
        int clienteId = DEFAULT_ID;
        try {
            clienteId = cliente.getInt("id");
        } catch (JSONException e) {

        }

        // Flags are kept per client in a file named by the id; for example, client id 42 writes to
        // the file "42". apply() commits the edit asynchronously.
        SharedPreferences clienteIdPreferences = getSharedPreferences(String.valueOf(clienteId), 0);
        SharedPreferences.Editor clienteIdEditor = clienteIdPreferences.edit();
        clienteIdEditor.putBoolean("aceitouAutorizacaoDadosFullLab", true);
        clienteIdEditor.apply();

        // Besides the per-client flag, accepting also sets the beacon preference
        // aceitarOfertasGerais to true.
        BeaconPrefs.setPreference(this, "aceitarOfertasGerais", true);

        setResult(RESULT_OK);
        Toast.makeText(getApplicationContext(), R.string.fulllab_sucesso_autorizacao_ofertas_especiais, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Follows the same id lookup as aceitarAutorizacao but stores cancelouAutorizacaoDadosFullLab.
     * It leaves the beacon preference untouched and shows no toast.
     */
    public final void cancelarAutorizacao() {
        SharedPreferences clientePreferences = getSharedPreferences("cliente", 0);
        String clienteString = clientePreferences.getString("cliente_objeto", "");

        JSONObject cliente;
        try {
            cliente = new JSONObject(clienteString);
        } catch (JSONException e) {
            cliente = new JSONObject();
        }

        int clienteId = DEFAULT_ID;
        try {
            clienteId = cliente.getInt("id");
        } catch (JSONException e) {

        }

        SharedPreferences clienteIdPreferences = getSharedPreferences(String.valueOf(clienteId), 0);
        SharedPreferences.Editor clienteIdEditor = clienteIdPreferences.edit();
        clienteIdEditor.putBoolean("cancelouAutorizacaoDadosFullLab", true);
        clienteIdEditor.apply();

        setResult(RESULT_CANCELED);
        finish();

    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, and cancelarAutorizacao then stores the cancel flag, so
        // leaving with back is recorded as a refusal.
        cancelarAutorizacao();
    }
}
