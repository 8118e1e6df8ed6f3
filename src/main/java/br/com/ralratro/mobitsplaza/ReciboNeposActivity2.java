/*
 * Screen that shows a parking payment receipt passed in the intent as the FiscalReceipt extra
 * recibo. onCreate binds one TextView per receipt field and fills them. It joins date and time
 * pairs, prefixes amounts with the currency sign, and formats the TID and authorization number
 * through string resources. When the pagamento extra is true it also shows the rating dialog. On
 * each resume it reports a screen name to analytics, chosen by whether the receipt is processed.
 */
package br.com.ralratro.mobitsplaza;

import app.ui3.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.model2.FiscalReceipt;
import app.navigation.AppVersionChecker;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;

public final class ReciboNeposActivity2 extends BaseActivity {
    /**
     * Views bound once in onCreate, each showing one receipt field.
     */
    public TextView authNumberText;
    public TextView barcodeText;
    public TextView cardText;
    public TextView cnpjText;
    public TextView entryDateText;
    public TextView exitUntilText;
    public TextView gate2allText;
    public TextView highlightCardText;
    public TextView ieText;
    public TextView paidAmountText;
    public TextView rpsText;
    public TextView serieText;
    public TextView storeNameText;
    public TextView paymentDateText;
    public TextView addressText;
    public TextView ccmText;
    /**
     * Set in onCreate from the recibo extra; onResume reads its processed flag, so the screen
     * depends on that extra being present.
     */
    public FiscalReceipt receipt;
    public TextView tidText;
    public TextView totalAmountText;
    public TextView operatorText;
    public TextView totalPeriodText;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the findViewById calls below; through BaseActivity, this
        // call also builds the navigation delegate.
        setContentView(R.layout.recibo_nepos);
        this.highlightCardText = (TextView) findViewById(R.id.recibo_nepos_cartao_destaque);
        this.exitUntilText = (TextView) findViewById(R.id.recibo_nepos_saida_ate_destaque);
        this.storeNameText = (TextView) findViewById(R.id.recibo_nepos_nome_estabelecimento);
        this.addressText = (TextView) findViewById(R.id.recibo_nepos_endereco_estabelecimento);
        this.ccmText = (TextView) findViewById(R.id.recibo_nepos_ccm_estabelecimento);
        this.cnpjText = (TextView) findViewById(R.id.recibo_nepos_cnpj_estabelecimento);
        this.ieText = (TextView) findViewById(R.id.recibo_nepos_ie_estabelecimento);
        this.rpsText = (TextView) findViewById(R.id.recibo_nepos_rps);
        this.serieText = (TextView) findViewById(R.id.recibo_nepos_serie);
        this.operatorText = (TextView) findViewById(R.id.recibo_nepos_operador);
        this.cardText = (TextView) findViewById(R.id.recibo_nepos_cartao);
        this.barcodeText = (TextView) findViewById(R.id.recibo_nepos_cod_barras);
        this.paymentDateText = (TextView) findViewById(R.id.recibo_nepos_data_pagamento);
        this.entryDateText = (TextView) findViewById(R.id.recibo_nepos_data_entrada);
        this.totalPeriodText = (TextView) findViewById(R.id.recibo_nepos_periodo_total);
        this.paidAmountText = (TextView) findViewById(R.id.recibo_nepos_valor_pago);
        this.totalAmountText = (TextView) findViewById(R.id.recibo_nepos_valor_total);
        this.gate2allText = (TextView) findViewById(R.id.recibo_nepos_gate2all);
        this.tidText = (TextView) findViewById(R.id.recibo_nepos_tid);
        this.authNumberText = (TextView) findViewById(R.id.recibo_nepos_numero_autorizacao);
        Intent intent = getIntent();
        // Stays false when there is no intent, so no rating dialog is shown then.
        boolean booleanExtra = false;
        if (intent != null) {
            this.receipt = (FiscalReceipt) intent.getParcelableExtra("recibo");
            booleanExtra = intent.getBooleanExtra("pagamento", false);
            // The card number appears twice, in the highlighted header and again in the detail
            // list.
            this.highlightCardText.setText(this.receipt.cardNumber);
            this.exitUntilText.setText(this.receipt.exitBy);
            this.storeNameText.setText(this.receipt.establishmentName);
            this.addressText.setText(this.receipt.address);
            this.ccmText.setText(this.receipt.ccm);
            this.cnpjText.setText(this.receipt.cnpj);
            this.ieText.setText(this.receipt.ie);
            this.rpsText.setText(this.receipt.rpsNumber);
            this.serieText.setText(this.receipt.series);
            this.operatorText.setText(this.receipt.operator);
            this.cardText.setText(this.receipt.cardNumber);
            this.barcodeText.setText(this.receipt.barcode);
            // Date and time are stored separately and joined with a single space into one field.
            this.paymentDateText.setText(this.receipt.paymentDate + " " + this.receipt.paymentTime);
            this.entryDateText.setText(this.receipt.entryDate + " " + this.receipt.entryTime);
            this.totalPeriodText.setText(this.receipt.totalPeriod);
            // Amounts are shown as stored, with R$ and a space in front and no number formatting;
            // e.g. if paidValue holds 12,50 the view shows R$ 12,50.
            this.paidAmountText.setText("R$ " + this.receipt.paidValue);
            this.totalAmountText.setText("R$ " + this.receipt.total);
            this.gate2allText.setText(this.receipt.gatewayName);
            // The TID and authorization number are inserted into labeled format strings rather
            // than shown bare.
            this.tidText.setText(getString(R.string.recibo_ntk_tid, new Object[]{this.receipt.tid}));
            this.authNumberText.setText(getString(R.string.recibo_ntk_numero_autorizacao, new Object[]{this.receipt.authCode}));
        }
        // The rating prompt comes only after every field is filled, and only when the pagamento
        // flag is set.
        if (booleanExtra) {
            AppVersionChecker.showRatingDialog(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen tracks it again. A processed receipt
        // is tracked as the parking voucher screen, any other as the statement screen.
        if (this.receipt.processed) {
            Analytics.trackScreen(this, getApplication().getString(R.string.ga_comprovante_estacionamento));
        } else {
            Analytics.trackScreen(this, getApplication().getString(R.string.ga_extrato));
        }
    }
}
