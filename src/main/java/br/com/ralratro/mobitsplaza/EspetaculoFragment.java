/*
 * Shows one theater show's details in a fragment: onCreate reads the parcelable show from the
 * arguments, onCreateView inflates the layout, and preencherTelaComEspetaculo fills the text
 * fields, the ticket button, the run period and finally the image. Ticket clicks go back to the
 * host activity through FuncoesEspetaculoListener, which onAttach binds, so the host must
 * implement it. The image is fetched with Picasso into a Target kept in a field, and the loaded
 * bitmap is stored in imagemEspetaculo. compartilhar logs an analytics event and then passes a
 * built message to the inherited two-argument share method.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Espetaculo;

import app.analytics.Analytics;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.util.DateFormatter;

public class EspetaculoFragment extends RalratroPlazaFragment {

    /**
     * Set in onCreate from the "espetaculo" argument; the fill and share methods read it without a
     * null check, so they must run after onCreate.
     */
    public Espetaculo espetaculo;
    /**
     * Holds the bitmap Picasso delivered; stays null until the image loads, and stays null if the
     * load fails.
     */
    private Bitmap imagemEspetaculo;

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target; a local variable
     * could be collected and the callbacks might never run.
     */
    private Target target;

    /**
     * Callbacks the host activity must provide; onAttach casts the context to this type.
     */
    public interface FuncoesEspetaculoListener {
        void abrirLinkIngresso(String url);
        void abrirIngressoTeatroPontoCom();
    }

    /**
     * Set in onAttach; the ticket button click lambdas call it.
     */
    public FuncoesEspetaculoListener mListener;

    public EspetaculoFragment() {
    }

    /**
     * Builds the share text and logs the share. The link is urlCompartilhamento, or the shopping
     * site URL plus "/teatro" only when it is null, so an empty string is used as is. Example:
     * name Hamlet, place text P, hashtag H and link L give "Hamlet - P H L".
     */
    private void escolherCompartilhamento() {
        String ocasiao = getString(R.string.nome_extenso_shopping);
        // The full shopping name is formatted into the peca_em_cartaz_no string, and the result
        // follows the show name in the message.
        String nomeDoShopping = getString(R.string.peca_em_cartaz_no, ocasiao);

        String site = getString(R.string.url_shopping) + "/teatro";

        String link = espetaculo.urlCompartilhamento != null ? espetaculo.urlCompartilhamento : site;

        Bundle bundle = new Bundle();
        // Each value is passed through truncarFirebase before logging.
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));
        bundle.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
        bundle.putString("item_nome", truncarFirebase(espetaculo.name));
        getmFirebaseAnalytics().logEvent("compartilhar", bundle);

        String mensagem = String.format("%s - %s %s %s", espetaculo.name, nomeDoShopping, getString(R.string.hashtagappshopping), link);
        compartilhar(espetaculo.name, mensagem);
    }

    public void compartilhar() {
        escolherCompartilhamento();
    }

    /**
     * Loads the show image asynchronously; when imageUrl is empty, the whole image layout is
     * hidden instead of leaving a blank area.
     */
    public void inicializarImagem(final View rootView) {
        if (!TextUtils.isEmpty(espetaculo.imageUrl)) {
            final ImageView imageView = rootView.findViewById(R.id.espetaculo_imagem);
            final ProgressBar progressBar = rootView.findViewById(R.id.espetaculo_imagem_progress);

            target = new Target() {
                @Override
                public final void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Both success and failure hide the progress bar, so it does not keep
                    // spinning; on failure the transparent placeholder stays.
                    progressBar.setVisibility(View.GONE);
                    imagemEspetaculo = bitmap;
                    imageView.setImageBitmap(imagemEspetaculo);
                }

                @Override
                public final void onBitmapFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public final void onPrepareLoad(android.graphics.drawable.Drawable placeHolderDrawable) {

                }
            };
            Picasso imageLoader = Picasso.get();
            // imageUrl is appended to the app base URL, so it is treated as a path relative to
            // that base.
            Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + espetaculo.imageUrl);
            RequestCreator imageRequest = imageLoader.load(uri);
            // A transparent placeholder keeps the view empty while loading, and the progress bar
            // shows instead.
            imageRequest.placeholder(android.R.color.transparent);
            imageRequest.into(target);
        } else {
            rootView.findViewById(R.id.espetaculo_imagem_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Rethrown with a message naming the context, so a host that does not implement the
            // listener fails at attach time rather than on the first ticket click.
            mListener = (FuncoesEspetaculoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " deve implementar FuncoesEspetaculoListener");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle holding "espetaculo"; "posicao" defaults to -1 when absent.
        espetaculo = getArguments().getParcelable("espetaculo");
        int posicao = getArguments().getInt("posicao", -1);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.espetaculo_frag, container, false);

        preencherTelaComEspetaculo(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is tracked on every resume, including each return from another screen.
        Analytics.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_espetaculo));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fills the inflated view from espetaculo and returns the same view. A text field with an
     * empty value shows the indisponivel string, except the genre and rating line, which is
     * hidden.
     */
    public View preencherTelaComEspetaculo(View rootView) {
        //preenche infos do espetáculo
        if (!TextUtils.isEmpty(espetaculo.name))
            ((TextView) rootView.findViewById(R.id.espetaculo_nome)).setText(espetaculo.name);
        else ((TextView) rootView.findViewById(R.id.espetaculo_nome)).setText(R.string.indisponivel);

        TextView generoClassificacao = (TextView) rootView.findViewById(R.id.espetaculo_genero_classificacao);
        generoClassificacao.setText(espetaculo.getGeneroClassificacao(requireContext()));
        // getGeneroClassificacao is called a second time for the emptiness check; when empty, the
        // line is hidden rather than showing indisponivel.
        if (TextUtils.isEmpty(espetaculo.getGeneroClassificacao(requireContext())))
            generoClassificacao.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(espetaculo.horario))
            ((TextView) rootView.findViewById(R.id.espetaculo_horario)).setText(espetaculo.horario);
        else ((TextView) rootView.findViewById(R.id.espetaculo_horario)).setText(R.string.indisponivel);

        if (!TextUtils.isEmpty(espetaculo.sinopse))
            ((TextView) rootView.findViewById(R.id.espetaculo_sinopse)).setText(espetaculo.sinopse);
        else ((TextView) rootView.findViewById(R.id.espetaculo_sinopse)).setText(R.string.indisponivel);

        if (!TextUtils.isEmpty(espetaculo.elenco))
            ((TextView) rootView.findViewById(R.id.espetaculo_elenco)).setText(espetaculo.elenco);
        else ((TextView) rootView.findViewById(R.id.espetaculo_elenco)).setText(R.string.indisponivel);

        if (!TextUtils.isEmpty(espetaculo.direcao))
            ((TextView) rootView.findViewById(R.id.espetaculo_direcao)).setText(espetaculo.direcao);
        else ((TextView) rootView.findViewById(R.id.espetaculo_direcao)).setText(R.string.indisponivel);

        if (!TextUtils.isEmpty(espetaculo.duracao)) {
            try {
                // Parsing is only a test: a whole number such as "90" is shown through duracao_min
                // with "90", while text such as "1h30" throws and is shown raw.
                Integer.parseInt(espetaculo.duracao);
                ((TextView) rootView.findViewById(R.id.espetaculo_duracao)).setText(getString(R.string.duracao_min, String.valueOf(espetaculo.duracao)));
            } catch (NumberFormatException e) {
                ((TextView) rootView.findViewById(R.id.espetaculo_duracao)).setText(espetaculo.duracao);
            }
        } else ((TextView) rootView.findViewById(R.id.espetaculo_duracao)).setText(R.string.indisponivel);

        // Ticket button choice: the show's own urlIngresso comes first. Without it, the generic
        // ticket link resource is used if it is not empty, handled by abrirIngressoTeatroPontoCom.
        // With neither, the button is hidden.
        if(!TextUtils.isEmpty(espetaculo.urlIngresso)){
            rootView.findViewById(R.id.espetaculo_bt_ingresso).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.espetaculo_bt_ingresso).setOnClickListener(v -> mListener.abrirLinkIngresso(espetaculo.urlIngresso));
        }
        else if (!TextUtils.isEmpty(getString(R.string.url_ingresso_teatro_ponto_com))) {
            rootView.findViewById(R.id.espetaculo_bt_ingresso).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.espetaculo_bt_ingresso).setOnClickListener(v -> mListener.abrirIngressoTeatroPontoCom());
        }
        else rootView.findViewById(R.id.espetaculo_bt_ingresso).setVisibility(View.GONE);

        // Runs only when the inflated layout leaves the period view visible, so a layout that
        // hides it skips the date logic.
        if(((TextView) rootView.findViewById(R.id.espetaculo_periodo_exibicao)).getVisibility() == View.VISIBLE){
            // A null date, or one at or before the epoch, counts as missing and hides the period.
            if (espetaculo.startDate != null && espetaculo.startDate.getTime() > 0) {
                String periodoExibicao = DateFormatter.formatDate(getActivity(), espetaculo.startDate);
                // The end date is added only when it is valid and differs from the start; a show
                // whose start and end are the same instant shows a single date.
                if (espetaculo.endDate != null && espetaculo.endDate.getTime() > 0 && espetaculo.startDate.getTime() != espetaculo.endDate.getTime()) {
                    periodoExibicao = getString(R.string.periodo_entre_datas, periodoExibicao, DateFormatter.formatDate(getActivity(), espetaculo.endDate));
                }
                ((TextView) rootView.findViewById(R.id.espetaculo_periodo_exibicao)).setText(periodoExibicao);
                rootView.findViewById(R.id.espetaculo_periodo_exibicao).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.espetaculo_periodo_exibicao).setVisibility(View.GONE);
            }
        }

        // Image loading starts last, after all the text is set.
        inicializarImagem(rootView);

        return rootView;
    }
}
