/*
 * Hosts a parking payment screen for the coupon passed as "CupomEmitido". When PaymentHandler
 * reports usesNepos, it adds the payment fragment on a fresh start. Otherwise it shows an error
 * dialog whose OK button uses SwitchDialogListener. A present coupon also switches the navigation
 * to the up-only bar.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;

import app.model2.Coupon2;
import app.payment.PaymentHandler;
import app.ui3.BaseActivity;
import app.ui3.SwitchDialogListener;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import androidx.appcompat.app.AlertDialog;

public class FrameworkEstacionamentoFragmentActivity extends BaseActivity {

    public Coupon2 cupom;

    @Override
    public final int getNavigationType() {
        // Ao querer pagar um cupom especifico, necessario manter apenas a barra superior.
        if (cupom != null) {
            return getResources().getInteger(R.integer.config_sem_menu_com_up);
        } else {
            return super.getNavigationType();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the extra is absent, cupom stays null, which keeps the default navigation type and is
        // passed as null to showFragment.
        cupom = getIntent().getParcelableExtra("CupomEmitido");

        PaymentHandler payment = PaymentHandler.create(this);

        setContentView(R.layout.framework_estacionamento);

        if (getIntent().getBooleanExtra("PagamentoPixPendente", false)) {
            setMenuTitle(getString(R.string.actionbar_pagamento_pix));
        }

        if (payment.usesNepos()) {
            // On recreation the fragment manager restores the fragment, so adding it again would
            // create a duplicate.
            if (savedInstanceState == null) {
                payment.showFragment(this, cupom, getSupportFragmentManager());
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.erro);
            builder.setMessage(R.string.erro_abrir_framework_descricao);
            builder.setPositiveButton(R.string.ok, new SwitchDialogListener(1, this));
            builder.show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

}
