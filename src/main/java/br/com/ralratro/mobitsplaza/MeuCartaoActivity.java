/*
 * Shows the user's loyalty card: plan, holder name and CPF, read from a Customer built on this
 * activity. The validity row appears only when a date is present. The screen view is reported to
 * analytics on every resume.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R.id;

import app.model2.Customer;

import app.ui3.BaseActivity;

import app.analytics.Analytics;

public class MeuCartaoActivity extends BaseActivity {

    public TextView planoView;
    public TextView titularView;
    public TextView cpfView;
    public TextView validadeView;
    public Customer cartao;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meu_cartao_fidelidade);

        planoView = (TextView) findViewById(R.id.meu_cartao_plano);
        titularView = (TextView) findViewById(R.id.meu_cartao_titular);
        cpfView = (TextView) findViewById(R.id.meu_cartao_cpf);
        validadeView = (TextView) findViewById(R.id.meu_cartao_validade);

        cartao = new Customer(this);

        planoView.setText(cartao.getModality());
        titularView.setText(cartao.getName());
        cpfView.setText(cartao.getCpf());

        View layoutValidade = findViewById(R.id.validadeLayout);
        // A null or empty date hides the whole validity row, label included, instead of showing a
        // blank value.
        if(cartao.getValidityDate() != null && !cartao.getValidityDate().isEmpty()) {
            layoutValidade.setVisibility(View.VISIBLE);
            validadeView.setText(cartao.getValidityDate());
        } else {
            layoutValidade.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Tracked in onResume, so returning to this screen counts as a new view.
        Analytics.trackScreen(this, getApplication().getString(R.string.ga_cartao_fidelidade));
    }
}
