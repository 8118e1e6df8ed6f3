/*
 * Shows one movie's detail screen from the Movie passed in the "filme" argument, and lets the user
 * share it. onCreate reads the movie. onCreateView inflates filme_frag and fills every field
 * through preencherTelaComFilme, showing the indisponivel string or hiding a view where a value is
 * missing. The host activity must implement FuncoesFilmeListener, which onAttach captures, because
 * the ticket button forwards its click there. compartilhar builds a share text, logs a
 * "compartilhar" analytics event and hands the text to the parent's compartilhar(title, text).
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.model2.Movie;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;

import com.squareup.picasso.Picasso;

public class FilmeFragment extends RalratroPlazaFragment {

    public Movie filme;
    public FuncoesFilmeListener mListener;

    /**
     * Callback that the host activity supplies; onIngressoClick runs when the ticket button is
     * tapped.
     */
    public interface FuncoesFilmeListener {
        void onIngressoClick();
    }

    /**
     * Picks the link to share, logs the share and formats the message as "name - event hashtag
     * link". For example, name N, event E, hashtag H and link L give "N - E H L".
     */
    private void escolherCompartilhamento() {
        String evento = getString(R.string.filme_em_cartaz_no, getString(R.string.nome_extenso_shopping));
        String messageTemplate = "%s - %s %s %s";

        String link = filme.link;

        //se o link era nulo, pode ser que o filme tenha pagina no site do shopping. Se não houver link ou pagina, vai redirecionar
        //pra pagina do site
        if (link == null) {
            // When link is null, paginaSite is dereferenced, so it must be non-null in that case.
            // An empty page falls back to url_shopping plus "/cinema".
            if (!filme.paginaSite.equalsIgnoreCase("")) {
                link = filme.paginaSite;
            } else {
                link = getString(R.string.url_shopping) + "/cinema";
            }
        }

        // The event is logged before compartilhar is called, so it is recorded whatever the
        // outcome of sharing.
        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_filme)));
        params.putString("item_nome", truncarFirebase(this.filme.nome));
        params.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
        getmFirebaseAnalytics().logEvent("compartilhar", params);

        String text = String.format(
                messageTemplate,
                filme.nome,
                evento,
                getString(R.string.hashtagappshopping),
                link
        );

        compartilhar(filme.nome, text);
    }

    public void compartilhar() {
        escolherCompartilhamento();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Further verifies if the context object (Activity)
        // implements the listener. If not, it throws an exception.
        try {
            // Keeping the host here lets the ticket button's click handler call it later.
            mListener = (FuncoesFilmeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " deve implementar FuncoesFilmeListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null and hold "filme". Every fill method below dereferences
        // filme, and onCreate runs before onCreateView in the fragment lifecycle.
        filme = getArguments().getParcelable("filme");
        int position = getArguments().getInt("posicao", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = preencherTelaComFilme(inflater.inflate(
                R.layout.filme_frag, container, false));
        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is tracked again.
        Analytics.trackScreen(
                getActivity(),
                getActivity().getApplication().getString(R.string.ga_filme));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * findViewById may return null here, and then nothing is set. A null or empty country shows
     * the indisponivel string.
     */
    public void preencherPaisDoFilme(View v) {
        TextView pais = (TextView) v.findViewById(R.id.filme_pais);

        if (pais != null) {

            if (!TextUtils.isEmpty(filme.pais)) {
                pais.setText(filme.pais);
            } else {
                pais.setText(R.string.indisponivel);
            }
        }
    }

    public View preencherTelaComFilme(View filmeView) {

        // Carrega imagem do trailer
        ImageView imagem = (ImageView) filmeView
                .findViewById(R.id.imagem_principal_trailer_filme);

        new GradientDrawable().setColor(0xFF000000);

        String LINK_BASE_URL_YOUTUBE = "https://img.youtube.com/vi/";
        String QUALIDADE_IMAGEM_YOUTUBE = "/sddefault.jpg";

        if (!TextUtils.isEmpty(filme.trailerYoutube)) {
            String urlCompletaFotoTrailer = LINK_BASE_URL_YOUTUBE.concat(filme.trailerYoutube).concat(QUALIDADE_IMAGEM_YOUTUBE);
            Picasso.get().load(urlCompletaFotoTrailer).into(imagem, new PosterLoadCallback(imagem));

        } else {
            imagem.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(filme.nome)) {
            ((TextView) filmeView.findViewById(R.id.filme_nome))
                    .setText(filme.nome);
        } else {
            ((TextView) filmeView.findViewById(R.id.filme_nome))
                    .setText(R.string.indisponivel);
        }
        TextView nomeOriginal = (TextView) filmeView
                .findViewById(R.id.filme_nome_original);

        if (nomeOriginal != null) {
            if (!TextUtils.isEmpty(filme.nomeOriginal)) {
                nomeOriginal.setText(filme.nomeOriginal);
            } else {
                nomeOriginal.setVisibility(View.GONE);
            }
        }

        TextView generoEClassificacao = (TextView) filmeView
                .findViewById(R.id.filme_genero_classificacao);
        generoEClassificacao.setText(filme.getGeneroEClassificacao(getActivity()));
        // The text is set even when empty, and the view is then hidden, so an empty
        // genre-and-rating string takes no space.
        if (TextUtils.isEmpty(filme.getGeneroEClassificacao(getActivity()))) {
            generoEClassificacao.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(filme.horarios)) {
            ((TextView) filmeView.findViewById(R.id.filme_horario))
                    .setText(filme.horarios);
        } else {
            ((TextView) filmeView.findViewById(R.id.filme_horario))
                    .setText(R.string.indisponivel);
        }

        // Caso haja url do Ingresso.com, atrela evento no botão.
        if (!TextUtils.isEmpty(getString(R.string.url_ingresso_ponto_com))) {

            // The button is only ever made visible here. When the url_ingresso_ponto_com string is
            // empty, the button keeps whatever visibility the layout gives it.
            Button botaoIngresso = (Button) filmeView
                    .findViewById(R.id.filme_bt_ingresso);
            botaoIngresso.setVisibility(View.VISIBLE);

            // Taps are forwarded to the host through the mListener set in onAttach.
            botaoIngresso.setOnClickListener(v -> mListener.onIngressoClick());
        }

        if (!TextUtils.isEmpty(filme.sinopse)) {
            ((TextView) filmeView.findViewById(R.id.filme_sinopse))
                    .setText(filme.sinopse);
        } else {
            ((TextView) filmeView.findViewById(R.id.filme_sinopse))
                    .setText(R.string.indisponivel);
        }

        if (!TextUtils.isEmpty(filme.elenco)) {
            ((TextView) filmeView.findViewById(R.id.filme_elenco))
                    .setText(filme.elenco);
        } else {
            ((TextView) filmeView.findViewById(R.id.filme_elenco))
                    .setText(R.string.indisponivel);
        }

        if (!TextUtils.isEmpty(filme.direcao)) {
            ((TextView) filmeView.findViewById(R.id.filme_direcao))
                    .setText(filme.direcao);
        } else {
            ((TextView) filmeView.findViewById(R.id.filme_direcao))
                    .setText(R.string.indisponivel);
        }

        // Country is filled by a separate method that tolerates a missing view, unlike the other
        // fields here.
        preencherPaisDoFilme(filmeView);

        // A duration of 0 means unknown. Otherwise the value is passed as text into the
        // duracao_min format, so 120 is passed as "120".
        if (filme.duracao != 0) {
            ((TextView) filmeView.findViewById(R.id.filme_duracao))
                    .setText(getString(R.string.duracao_min, String.valueOf(filme.duracao)));
        } else {
            ((TextView) filmeView.findViewById(R.id.filme_duracao))
                    .setText(R.string.indisponivel);
        }

        return filmeView;
    }

}
