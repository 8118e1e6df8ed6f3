/*
 * Displays a parking coupon passed as MBCupomEstacionamentoWPS under "cupom" and hands it back to
 * the caller when the user applies it. onCreate loads the coupon image with Picasso, and
 * ProgressBarHideListener hides the progress bar. The title, description and expiry are shown only
 * when present. adicionarCupom records the event with the coupon id and finishes with the coupon
 * under "cupom" and RESULT_OK. onResume records the screen view.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.analytics.ParkingEvent;

import app.parking.ui.BaseActivity;
import app.parking.ui.ProgressBarHideListener;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class VerCupomActivity extends BaseActivity {

    /**
     * Set in onCreate and read by adicionarCupom for the analytics id and the returned result.
     */
    public MBCupomEstacionamentoWPS cupom;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_ver_cupom);

        setupToolbar(R.string.mb_actionbar_cupom);

        Intent i = getIntent();

        if (i != null) {

            cupom = i.getParcelableExtra("cupom");

            ImageView imgFachada = (ImageView) findViewById(R.id.imagem_cupom);
            ProgressBar mFachadaBar = (ProgressBar) findViewById(R.id.imagem_cupom_progress);
            TextView titulo = (TextView) findViewById(R.id.titulo);
            TextView descricao = (TextView) findViewById(R.id.descricao);
            TextView expira = (TextView) findViewById(R.id.expira_em);

            // Without an image URL the whole image wrapper is hidden. The transparent placeholder
            // keeps the image area blank while Picasso loads.
            if (cupom.getUrlImagem() != null && !cupom.getUrlImagem().isEmpty()) {

                Picasso loader = Picasso.get();

                RequestCreator req = loader.load(Uri.parse(cupom.getUrlImagem()));

                req.placeholder(android.R.color.transparent);
                req.into(imgFachada, new ProgressBarHideListener(mFachadaBar));

            } else findViewById(R.id.cupom_estacionamento_wrapper_img).setVisibility(View.GONE);

            // An empty title leaves the layout's text in place, while an empty description hides
            // its view.
            if (cupom.getTitulo() != null && !cupom.getTitulo().isEmpty())
                titulo.setText(cupom.getTitulo());

            if (cupom.getDescricao() != null && !cupom.getDescricao().isEmpty())
                descricao.setText(cupom.getDescricao());
            else
                descricao.setVisibility(View.GONE);

            // Expiry visibility is set explicitly either way. dataFim is inserted into
            // mb_expira_em as is, without date formatting.
            if (cupom.getDataFim() != null && !cupom.getDataFim().isEmpty()) {

                expira.setText(getString(R.string.mb_expira_em, cupom.getDataFim()));
                expira.setVisibility(View.VISIBLE);

            } else expira.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View, as an XML click handler does. It logs the application of the coupon, then
     * returns the coupon to the caller and closes.
     */
    public void adicionarCupom(View v) {

        final String id = cupom.getIdCupom();

        final ParkingEvent event = new ParkingEvent
                (this, "aplicar_desconto", R.string.mb_fb_cat_cupom_estacionamento);

        // String.valueOf turns a null id into the text "null" instead of throwing.
        event.bundle.putString("cupom_id", String.valueOf(id));

        Analytics.trackEvent(this, getString(R.string.mb_ga_cupom_estacionamento), getString(R.string.mb_ga_aplicou_cupom_estacionamento),null, null, null,"" + cupom.getIdCupom(), event);

        Intent resultado = new Intent();
        resultado.putExtra("cupom", cupom);
        setResult(RESULT_OK, resultado);
        finish();
    }

    /**
     * Screen tracking sits in onResume, so each return to the coupon is counted, not only its
     * creation.
     */
    @Override
    public final void onResume() {

        super.onResume();

        Analytics.trackScreen(this, R.string.mb_ga_cupom,
                R.string.mb_fb_sw_cupom_estacionamento);
    }
}
