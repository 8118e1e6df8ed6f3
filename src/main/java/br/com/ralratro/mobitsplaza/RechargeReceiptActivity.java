/*
 * Shows a recharge receipt for a prepaid parking card: onCreate reads the CardBalance passed under
 * "cartao_pre_pago" and fills the card number, text and holder views, and onResume tracks the
 * screen.
 */
package br.com.ralratro.mobitsplaza;

import app.ui3.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;
import app.model2.CardBalance;

public final
class RechargeReceiptActivity extends BaseActivity {

    public TextView textoView;

    public CardBalance cartao;

    public TextView numeroCartaoView;

    public TextView titularCartaoView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comprovante_recarga_cartao_wps);

        Intent intent = this.getIntent();

        if (intent != null) {
            // Expects extras holding a CardBalance under "cartao_pre_pago", the key the prepaid
            // card lookup uses.
            Bundle data = intent.getExtras();
            cartao = data.getParcelable("cartao_pre_pago");
            numeroCartaoView = (TextView) this.findViewById(R.id.comprovante_numero_cartao_pre_pago);
            titularCartaoView = (TextView) this.findViewById(R.id.comprovante_titular_cartao_pre_pago);
            textoView = (TextView) this.findViewById(R.id.comprovante_texto);

            numeroCartaoView.setText(this.cartao.card);
            textoView.setText(this.cartao.info);

            // A null or empty holder shows the "not informed" text instead of a blank field.
            if (this.cartao.holder == null || this.cartao.holder.isEmpty()) {
                titularCartaoView.setText(this.getString(R.string.nao_informado));
            } else {
                titularCartaoView.setText(this.cartao.holder);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The screen name string is read through the application context.
        Analytics.trackScreen(this, this.getApplication().getString(R.string.ga_comprovante_recarga_cartao_estacionamento));
    }
}
