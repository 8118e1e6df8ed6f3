/*
 * Parking screen that may start an in-app payment as soon as it opens. onCreate reads the payment
 * type from the PAGAMENTO_DISPONIVEL manifest meta-data into tipoPagamento. iniciarPagamento then
 * either sends a user with no session cookie to registration or starts a Nepos payment.
 * onActivityResult first forwards every result to the fragment in the estacionamento_frag
 * container. It then retries the payment after registration succeeds, and closes the screen when
 * registration is canceled or when requests 2000 and 2001 report an expired session.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.navigation.AccountPrefs;

import app.payment.PaymentHandler;

import app.ui3.BaseActivity;

import app.analytics.Analytics;

public class EstacionamentoActivity extends BaseActivity {
    /**
     * Points to this instance; set in onCreate.
     */
    public EstacionamentoActivity activity;

    /**
     * Pagamento pelo app disponível.
     */
    public int tipoPagamento;

    /**
     * Does nothing when the type is sem_pagamento. An empty cookie opens registration with
     * index_tela 101 under request 4000, and onActivityResult calls back here on success. With a
     * cookie, the wps and nepos_pagpark types start a payment directly, only when the handler uses
     * Nepos; any other type does nothing.
     */
    public final void iniciarPagamento() {
        int tipoPagamentoDisponivel = tipoPagamento;

        if (tipoPagamentoDisponivel != getResources().getInteger(R.integer.sem_pagamento)){
            // The cookie is dereferenced directly, so getCookie must return a string, empty when
            // there is no session.
            if(AccountPrefs.getCookie(this).equalsIgnoreCase("")){
                Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(CadastrarContaActivity.class).getClass());
                intent.putExtra("index_tela", 101);
                startActivityForResult(intent, 4000);
            }else if(tipoPagamentoDisponivel == getResources().getInteger(R.integer.pagamento_wps) && PaymentHandler.create(this).usesNepos()){
                PaymentHandler.create(this).startPaymentWithoutDialog(this);
            }else if (tipoPagamentoDisponivel == getResources().getInteger(R.integer.pagamento_nepos_pagpark) && PaymentHandler.create(this).usesNepos()){
                PaymentHandler.create(this).startPaymentWithoutDialog(this);
            }
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FrameLayout frameLayout = findViewById(R.id.estacionamento_frag);
        try
        {
            // The result goes to the fragment that owns the container's first child view. If that
            // view has no fragment, findFragment throws IllegalStateException and forwarding is
            // skipped.
            Fragment fragment = FragmentManager.findFragment(frameLayout.getChildAt(0));
            EstacionamentoFragment estacionamentoFragment = (EstacionamentoFragment) fragment;
            estacionamentoFragment.onActivityResult(requestCode, resultCode, data);
        }
        catch(IllegalStateException ignored) {}

        switch (requestCode) {
            case 2000:
                if (resultCode == RESULT_CANCELED) {
                    if (data != null) {
                        // The screen closes only when a canceled result carries sessaoExpirada set
                        // to true; other cancels leave it open.
                        if (data.getBooleanExtra("sessaoExpirada", false)) {
                            finish();
                        }
                    }
                }
                break;
            case 2001:
                if (resultCode == RESULT_CANCELED) {
                    if (data != null) {
                        if (data.getBooleanExtra("sessaoExpirada", false)) {
                            finish();
                        }
                    }
                }
                break;
            case 4000:
                switch (resultCode) {
                    case RESULT_OK:
                        // After a successful registration the payment flow runs again, now going
                        // past the empty-cookie check if a cookie was stored.
                        iniciarPagamento();
                        break;
                    case RESULT_CANCELED:
                        // Canceling registration closes the parking screen.
                        finish();
                        break;
                    default:
                }
                break;
            default:
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.estacionamento);

        activity = this;
        ApplicationInfo appInfo;

        try
        {
            appInfo = getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key gives sem_pagamento. If metaData is null or the lookup fails, the
            // exception is only printed and tipoPagamento keeps its field default of 0.
            tipoPagamento = appInfo.metaData
                    .getInt("PAGAMENTO_DISPONIVEL", getResources().getInteger(R.integer.sem_pagamento));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Runs on first creation only, not on recreation.
        if (savedInstanceState == null) {
            iniciarPagamento();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getResources().getInteger(R.integer.sem_pagamento);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        // These menu items are consumed here with no action, so the superclass does not handle
        // them.
        if (itemId == R.id.menu_bt_comprovantes_ntk
                || itemId == R.id.menu_bt_sobre_mobilicidade
                || itemId == R.id.menu_bt_comprovantes_mobilicidade
                || itemId == R.id.menu_bt_comprovantes_nepos
                || itemId == R.id.menu_bt_comprovantes_linkc) return true;
        else return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Forces the options menu to be prepared again on each resume.
        supportInvalidateOptionsMenu();

        Analytics.trackScreen(this, getString(R.string.ga_estacionamento));
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
    }
}
