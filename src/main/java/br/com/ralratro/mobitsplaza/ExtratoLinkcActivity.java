/*
 * Shows the customer's parking payment receipts. carregarExtrato runs from onCreate and from the
 * refresh menu item, and it starts two requests side by side. ProfileRequest refreshes and saves
 * the customer, while ParkingPaymentsRequest fetches receipts for the uuid of the Customer loaded
 * in onCreate. Both report to the same callbacks, told apart by their type. The profile result is
 * only saved, while the payments result closes the progress dialog and shows either the empty
 * state or an ExtratoLinkcFragment holding the receipts. Tapping a receipt comes back through
 * ExtratoLinkcItemListener and opens ReciboLinkcActivity.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.analytics.Analytics;
import app.api.request.ApiTask;
import app.api.request.ParkingPaymentsRequest;
import app.api.request.ProfileRequest;
import app.api.request.RequestListener;
import app.model2.Customer;
import app.model2.ParkingTicket;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;
import app.ui3.ExtratoLinkcCancelListener;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

public class ExtratoLinkcActivity extends BaseActivity implements RequestListener, ExtratoLinkcFragment.ExtratoLinkcItemListener {
    
    /**
     * Each carregarExtrato call replaces both request references; onDestroy cancels whichever ones
     * are set at that point.
     */
    public ParkingPaymentsRequest requisicaoExtrato;
    public ProfileRequest requisicaoFidelidade;
    
    public ProgressDialog progressDialog;
    
    /**
     * Read once in onCreate. The profile callback saves a separate local instance, so this field
     * keeps the values from onCreate, including the uuid that every refresh sends.
     */
    public Customer fidelidade;
    /**
     * Replaced wholesale by each payments result.
     */
    public ArrayList<ParkingTicket> recibos;
    
    public ExtratoLinkcActivity activity = this;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.extrato_estacionamento);
        
        fidelidade = new Customer(this);
        
        recibos = new ArrayList<>();
        
        configureEmptyList();
        
        carregarExtrato();
    }
    
    @Override
    public final int getEmptyTextRes() {
        return R.string.nao_ha_pagamento_extrato;
    }
    
    @Override
    public final int getEmptyImageRes() {
        return R.drawable.ic_empty;
    }    
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The refresh button logs a recarregar_lista event and then reloads both requests.
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncateText(getString(R.string.ga_recibos_estacionamento)));
            analytics.logEvent("recarregar_lista", bundle);
            
            carregarExtrato();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        
        Analytics.trackScreen(this, getString(R.string.ga_lista_extrato));
    }
    
    @Override
    public final void onDestroy() {
        if (requisicaoExtrato != null) {
            requisicaoExtrato.cancelRequest();
            requisicaoExtrato = null;
        }
        
        if (requisicaoFidelidade != null) {
            requisicaoFidelidade.cancelRequest();
            requisicaoFidelidade = null;
        }
        
        // Dismisses a dialog that is still showing, so it does not outlive the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        
        super.onDestroy();
    }
    
    @Override
    public final void onReciboSelecionado(ParkingTicket recibo) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_recibos_estacionamento)));
        analytics.logEvent("selecionar_item_na_lista", bundle);
        
        // The Intent targets the class of whatever instance the screen factory returns for
        // ReciboLinkcActivity, so a substitute class chosen by the factory is the one launched.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ReciboLinkcActivity.class).getClass());
        // The receipt travels as a Parcelable extra under "recibo_linkc".
        intent.putExtra("recibo_linkc", recibo);
        startActivity(intent);
    }
    
    public final void carregarExtrato() {
        // Clears any offline or empty state left over from a previous load before the new requests
        // start.
        hideNoInternet(R.id.extrato_wrapper_layout);
        hideEmptyList();
        
        String cookie = AccountPrefs.getCookie(this);
        requisicaoFidelidade = new ProfileRequest(this, cookie);
        requisicaoFidelidade.start();
        requisicaoExtrato = new ParkingPaymentsRequest(this, getApplication(), fidelidade.getUuid());
        requisicaoExtrato.start();
        // Each load shows a new dialog and replaces the stored reference to the old one.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new ExtratoLinkcCancelListener(this));
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public final void conexaoRetornouComSucesso(ApiTask requisicao) {
        
        // A profile success leaves the dialog open, since the payments request is still the one
        // that decides what the screen shows.
        if (requisicao instanceof ProfileRequest) {
            Customer fidelidade = (Customer) requisicao.getResult();
            fidelidade.save(this);
        }
        
        else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            // The payments request returns an ArrayList<ParkingTicket>; this is the cast the
            // unchecked suppression covers.
            recibos = (ArrayList<ParkingTicket>) requisicao.getResult();
            
            // With no receipts, the offline view is hidden and the empty-list image and text
            // appear inside extrato_wrapper_layout.
            if (recibos.size() == 0) {
                hideNoInternet(null);
                showEmptyList(R.id.extrato_wrapper_layout);
            }
            else {
                hideEmptyList();
                
                ExtratoLinkcFragment frag = (ExtratoLinkcFragment) RalratroPlazaApplication.screenFactory.createFragment(ExtratoLinkcFragment.class);
                Bundle args = new Bundle();
                
                // The receipts go to the fragment as arguments under "extrato_linkc", which
                // ExtratoLinkcFragment reads in its onCreate.
                args.putParcelableArrayList("extrato_linkc", recibos);
                frag.setArguments(args);
                
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.extrato_lista_frag, frag);
                // A state-loss commit avoids an IllegalStateException when the result arrives
                // after the activity state was saved.
                ft.commitAllowingStateLoss();
            }
        }
        
    }
    
    @Override
    public final void conexaoRetornouComErro(ApiTask requisicao) {
        // Dismissed on a payments error, or on an expired session, which cancels the payments request.
        if (progressDialog.isShowing() && (!(requisicao instanceof ProfileRequest) || requisicao.error.getCode() == -401)) {
            progressDialog.dismiss();
        }
        
        if (requisicao instanceof ProfileRequest) {
            // Only an expired session on the profile request gets this alert; other profile errors
            // are left for the payments request to settle.
            if( requisicao.error.getCode() == -401 ){
                requisicaoExtrato.cancelRequest();
                // The alert cannot be dismissed by back or an outside tap. OK runs
                // tratarSessaoExpirada and then logs out, passing activity because this would be
                // the listener.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.aviso);
                alertDialogBuilder.setMessage(R.string.erro_sessao_expirada);
                
                alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        tratarSessaoExpirada(activity);
                        AccountPrefs.logout(activity);
                    }
                });
                
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            }
        }
        
        // A profile failure leaves the list to the payments request, unless the session expired.
        if (!(requisicao instanceof ProfileRequest) || requisicao.error.getCode() == -401) {
            showEmptyList(R.id.extrato_wrapper_layout);
        }
    }
}
