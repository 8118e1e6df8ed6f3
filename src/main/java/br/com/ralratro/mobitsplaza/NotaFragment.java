/*
 * Fills one page with a single Nota, which it receives as an argument. The page shows the nota's
 * review status and either a button that opens its online document or a downloaded image. Optional
 * details appear only when their strings are non-empty. onCreateView inflates the layout, binds
 * every view and sets the button's click action. onActivityCreated, which runs after that, reads
 * the Nota and fills the bound views, so the lookups must already be done. newInstance stores the
 * Nota under the "EXTRA" key that onActivityCreated reads back.
 */
package br.com.ralratro.mobitsplaza;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import app.model2.Nota;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.Locale;

public class NotaFragment extends RalratroPlazaFragment {

    private Nota nota;
    private ImageView imagemNota;
    private ImageView imagemStatus;
    private TextView status;
    private TextView data;
    private TextView loja;
    private TextView valor;
    private TextView numeroNota;
    private TextView dataCompra;
    private TextView chaveDeAcesso;
    private Button verNota;

    private LinearLayout layoutLoja;
    private LinearLayout layoutDataValor;
    private LinearLayout layoutValor;
    private LinearLayout layoutDataCompra;
    private LinearLayout layoutNumeroNota;
    private LinearLayout layoutChaveAcesso;

    private LinearLayout imagemErro;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            nota = getArguments().getParcelable("EXTRA");
            decideFotoOuNavegador(nota);

            // The status has three cases. Approved shows the approval text and date. A rejection
            // is inferred from a non-null dataAvaliacao without approval, and shows the lowercased
            // motivo in the rejected color. Otherwise only the sending date is set, and the status
            // image and text keep whatever the layout gives them.
            if (nota.aprovada) {
                imagemStatus.setImageResource(2131231142);
                status.setText(getString(R.string.nota_aprovada));
                status.setTextColor(getResources().getColor(R.color.nota_aprovada));
                // The approval date is nested inside the enviada_em string, so both dates end up
                // on one line, joined by " - ".
                data.setText(getString(R.string.enviada_em, nota.dataEnvio + " - " + getString(R.string.aprovada_em, nota.dataAvaliacao)));
                preencheNota(nota);
            } else if (nota.dataAvaliacao != null) {
                imagemStatus.setImageResource(2131231278);
                status.setText(nota.motivo.toLowerCase(Locale.getDefault()));
                status.setTextColor(getResources().getColor(R.color.nota_reprovada));
                data.setText(getString(R.string.enviada_em, nota.dataEnvio + " - " + getString(R.string.reprovada_em, nota.dataAvaliacao)));
                preencheNota(nota);
            } else {
                data.setText(getString(R.string.enviada_em, nota.dataEnvio));
                preencheNota(nota);
            }
        }

    }

    /**
     * A non-empty urlNfce shows the button that opens it. Otherwise the image is loaded from the
     * application base URL followed by caminhoImagem. Only the image branch touches imagemNota, so
     * the two outcomes never show together.
     */
    private void decideFotoOuNavegador(Nota nota) {
        if (!nota.urlNfce.isEmpty()) {
            verNota.setVisibility(View.VISIBLE);
        } else {
            imagemNota.setVisibility(View.VISIBLE);
            Picasso.get().load(Uri.parse(RalratroPlazaApplication.getBaseUrl() + nota.caminhoImagem))
                    .into(imagemNota, new Callback() {

                        @Override
                        public void onSuccess() { }

                        @Override
                        public void onError(Exception e) {
                            // If the download fails, the image view is hidden and the error layout
                            // takes its place.
                            imagemNota.setVisibility(View.GONE);
                            imagemErro.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Calls isEmpty directly on each string field it reads, so none of them may be null. A section
     * is only ever made visible here, never hidden, so a section the layout hides stays hidden
     * when its data is empty.
     */
    private void preencheNota(Nota nota) {

        if (!nota.loja.isEmpty()) {
            layoutLoja.setVisibility(View.VISIBLE);
            loja.setText(nota.loja);
        }

        // The value and purchase date share one container. It is shown whenever at least one of
        // the two is non-empty, and only the inner layouts with data are revealed. When both are
        // empty, nothing in it changes.
        if (!nota.valor.isEmpty() && !nota.dataCompra.isEmpty()) {
            layoutDataValor.setVisibility(View.VISIBLE);
            layoutValor.setVisibility(View.VISIBLE);
            layoutDataCompra.setVisibility(View.VISIBLE);
            // The value string is shown as it is after the currency prefix, with no number
            // formatting.
            valor.setText("R$ " + nota.valor);

            // The purchase time is appended only when present, for example a date followed by a
            // space and then the time.
            if (!nota.horaCompra.isEmpty()){
                dataCompra.setText(nota.dataCompra + " " + nota.horaCompra);
            } else {
                dataCompra.setText(nota.dataCompra);
            }

        } else if (!nota.valor.isEmpty() && nota.dataCompra.isEmpty()) {
            layoutDataValor.setVisibility(View.VISIBLE);
            layoutValor.setVisibility(View.VISIBLE);
            valor.setText("R$ " + nota.valor);


        } else if (nota.valor.isEmpty() && !nota.dataCompra.isEmpty()) {
            layoutDataValor.setVisibility(View.VISIBLE);
            layoutDataCompra.setVisibility(View.VISIBLE);
            if (!nota.horaCompra.isEmpty()){
                dataCompra.setText(nota.dataCompra + " " + nota.horaCompra);
            } else {
                dataCompra.setText(nota.dataCompra);
            }
        }

        if (!nota.chaveAcesso.isEmpty()) {
            layoutChaveAcesso.setVisibility(View.VISIBLE);

            // Splits the access key into groups of four characters
            String key = nota.chaveAcesso;
            StringBuilder result = new StringBuilder();
            // A space goes before every index that is a multiple of 4. For example, "123456789"
            // becomes " 1234 5678 9", and the trim then removes the leading space, giving "1234
            // 5678 9".
            for (int i = 0; i < key.length(); i++) {
                if (i % 4 == 0) {
                    result.append(" ");
                }
                result.append(key.charAt(i));
            }

            chaveDeAcesso.setText(result.toString().trim());
        }

        if (!nota.numeroNota.isEmpty()) {
            layoutNumeroNota.setVisibility(View.VISIBLE);
            numeroNota.setText(nota.numeroNota);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself.
        View fragView = inflater.inflate(R.layout.nota_frag, container, false);

        imagemNota = fragView.findViewById(R.id.fragment_nota_imagem);
        imagemStatus = fragView.findViewById(R.id.fragment_nota_imagem_status);
        status = fragView.findViewById(R.id.fragment_nota_motivo);
        data = fragView.findViewById(R.id.fragment_nota_data);
        loja = fragView.findViewById(R.id.nota_fidelidade_loja_conteudo);
        dataCompra = fragView.findViewById(R.id.nota_fidelidade_data_compra_conteudo);
        valor = fragView.findViewById(R.id.nota_fidelidade_valor_conteudo);
        chaveDeAcesso = fragView.findViewById(R.id.nota_fidelidade_chave_acesso_conteudo);
        numeroNota = fragView.findViewById(R.id.nota_fidelidade_numero_nota_conteudo);

        layoutLoja = fragView.findViewById(R.id.nota_fidelidade_loja);
        layoutDataCompra = fragView.findViewById(R.id.nota_fidelidade_data_compra_layout);
        layoutValor = fragView.findViewById(R.id.nota_fidelidade_valor_layout);
        layoutChaveAcesso = fragView.findViewById(R.id.nota_fidelidade_chave_acesso_layout);
        layoutDataValor = fragView.findViewById(R.id.nota_fidelidade_data_e_valor_layout);
        layoutNumeroNota = fragView.findViewById(R.id.nota_fidelidade_numero_nota_layout);

        imagemErro = fragView.findViewById(R.id.imagem_erro);

        verNota = fragView.findViewById(R.id.botao_ver_nfce_nota);

        // Logs an "abrir_navegador" analytics event and then opens the nota's urlNfce. The button
        // is visible only when urlNfce is non-empty.
        verNota.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
            bundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            bundle.putString("item_nome", truncarFirebase(getString(R.string.ga_ver_nota)));
            getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);

            abrirUrlNavegador(nota.urlNfce);
        });

        return fragView;
    }
    
    public static final NotaFragment newInstance(Nota nota) {
        NotaFragment f = new NotaFragment();
        // The bundle is sized for the single Nota entry, stored under the key that
        // onActivityCreated reads.
        Bundle args = new Bundle(1);
        args.putParcelable("EXTRA", nota);
        f.setArguments(args);
        return f;
    }
}
