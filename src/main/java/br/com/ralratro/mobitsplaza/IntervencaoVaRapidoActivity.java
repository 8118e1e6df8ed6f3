/*
 * Records the user's yes or no for the coupon passed in the "cupom" extra. Each button reads the
 * stored client JSON, takes its id (0 when that fails), opens the preferences file named after
 * that id and stores a boolean under a key built from the coupon's intervencao. It then sets
 * RESULT_OK or RESULT_CANCELED and finishes.
 */
package br.com.ralratro.mobitsplaza;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Coupon;

import app.ui3.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;

/**
 * Asks whether coupons may be issued for the coupon received. The answer is stored per client and
 * per intervention type.
 */
public class IntervencaoVaRapidoActivity extends BaseActivity {

    /**
     * Read once in onCreate. Both click handlers use its intervencao field to build the preference
     * key.
     */
    public Coupon coupon;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intervencao_varapido);

        coupon =  getIntent().getParcelableExtra("cupom");

        TextView cancelar = (TextView) findViewById(R.id.cancelar_varapido);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences clientePreferences = getSharedPreferences("cliente", 0);
                String clienteString = clientePreferences.getString("cliente_objeto", "");

                JSONObject cliente;
                try {
                    cliente = new JSONObject(clienteString);
                } catch (JSONException e) {
                    cliente = new JSONObject();
                }

                // Missing client data, malformed JSON or a missing integer id leave cliente_id at
                // 0, so the answer goes to the preferences file named "0".
                int cliente_id = 0;
                try {
                    cliente_id = cliente.getInt("id");
                } catch (JSONException e) {

                }

                SharedPreferences clienteIdPreferences = getSharedPreferences(String.valueOf(cliente_id), 0);
                SharedPreferences.Editor clienteIdEditor = clienteIdPreferences.edit();
                // The key embeds the coupon's intervention, the one VerCupomActivity reads, for
                // example "autorizouCuponagem_va_rapido". Cancel stores an explicit false, not a removal.
                clienteIdEditor.putBoolean("autorizouCuponagem_" + coupon.intervencao, false);
                clienteIdEditor.apply();

                setResult(RESULT_CANCELED);
                finish();
            }
        });

        TextView autorizar = (TextView) findViewById(R.id.autorizar_varapido);
        autorizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences clientePreferences = getSharedPreferences("cliente", 0);
                String clienteString = clientePreferences.getString("cliente_objeto", "");

                JSONObject cliente;
                try {
                    cliente = new JSONObject(clienteString);
                } catch (JSONException e) {
                    cliente = new JSONObject();
                }

                int cliente_id = 0;
                try {
                    cliente_id = cliente.getInt("id");
                } catch (JSONException e) {

                }

                SharedPreferences clienteIdPreferences = getSharedPreferences(String.valueOf(cliente_id), 0);
                SharedPreferences.Editor clienteIdEditor = clienteIdPreferences.edit();
                // Stores true under the same key the cancel handler sets to false, so whichever
                // answer comes last overwrites the earlier one.
                clienteIdEditor.putBoolean("autorizouCuponagem_" + coupon.intervencao, true);
                clienteIdEditor.apply();

                // RESULT_OK tells the caller the user authorised, while the cancel handler returns
                // RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });

        // The screen view is tracked once, in onCreate, rather than on each resume.
        Analytics.trackScreen(this, getString(R.string.ga_intervecao_parceiro_cuponagem));

    }

}
