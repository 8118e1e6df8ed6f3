/*
 * Shows one promotion read from the "promocao" argument: onCreateView inflates the layout and
 * preencherTelaComPromocao fills the image, name, description, expiry, site button, store button
 * and partner section, then sets the divider from what ended up visible. The host activity must
 * implement PromocaoListener and extend BaseActivity. The listener answers whether store access
 * exists, handles navigation, and is told when the fragment returns from background or is
 * destroyed. Partner buttons for the advance-sale or BESistemas flows start the flow at once for a
 * logged-in user; otherwise they open the account screen with request code 4000, and
 * onActivityResult resumes the flow after a successful login.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Promotion;
import app.model2.Store2;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;

import app.checkout.CheckoutHelper;
import app.analytics.Analytics;
import br.com.ralratro.mobitsplaza.besistemas.BePromosIntegrator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragmento para exibição de detalhes de uma promoção.
 */
public class PromocaoFragment extends RalratroPlazaFragment {

    /**
     * Interface entre o FragmentActivity e o Fragment.
     */
    public interface PromocaoListener {
        /**
         * When this returns true the store wrapper is not made visible, even if the promotion has
         * a store.
         */
        boolean possuiAcessoLoja();

        void abrirLoja(Store2 loja);

        void abrirAntecipado();

        void finalizarPromocao();

        void retomarDoBackground();
    }

    /**
     * Set true in onStop and cleared only in onCreate, so every onStart after the first stop calls
     * retomarDoBackground.
     */
    private boolean foiParaBackground;
    private PromocaoListener mListener;
    /**
     * Created in onCreate from the host activity; irParaBesistemas sets its promocao before each
     * launch.
     */
    private BePromosIntegrator integradorBePromos;

    // Dados da Promoção
    public Promotion promocao;
    public Store2 loja;

    // BESISTEMAS
    private void irParaBesistemas() {
        // The promotion is assigned right before launch so the integrator works on this fragment's
        // current promotion.
        integradorBePromos.promocao = promocao;
        integradorBePromos.launch();
    }

    // TOKEN ANTECIPADO
    private void irParaAntecipado() {
        mListener.abrirAntecipado();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 4000 is the request code used by irParaEntrarConta, so this handles the return from the
        // login screen; any other result code starts nothing. Each flag is checked on its own
        // here, while the view setup gives advanceSale priority over systemFlag.
        if(requestCode == 4000) {
            if(resultCode == Activity.RESULT_OK) {
                if(promocao.advanceSale) {
                    irParaAntecipado();
                }

                if(promocao.systemFlag) {
                    irParaBesistemas();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement PromocaoListener makes the cast fail, and the
            // exception is rethrown with a message naming the activity.
            mListener = (PromocaoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesPromocaoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Later methods read promocao's fields directly, so the argument bundle has to carry it
        // under "promocao".
        promocao = bundle.getParcelable("promocao");
        int posicao = bundle.getInt("posicao", -1);

        // Cleared here so the first onStart after creation does not report a return from
        // background.
        foiParaBackground = false;

        // BESISTEMAS
        integradorBePromos = new BePromosIntegrator((BaseActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.promocao_frag, container, false);
        // Filling runs on every view creation, so a recreated view is filled again from the same
        // promocao.
        view = preencherTelaComPromocao(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener.finalizarPromocao();
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.trackScreen(getActivity(), getActivity().getString(R.string.ga_promocao));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (foiParaBackground) {
            mListener.retomarDoBackground();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        foiParaBackground = true;
    }

    // Preencher Componentes visuais
    public void preencherImagemPromocao(View view) {
        final ImageView imagemPromocao = (ImageView) view.findViewById(R.id.promocao_imagem);
        final ProgressBar mProgress = (ProgressBar) view.findViewById(R.id.promocao_imagem_progress);

        // An empty or null imageUrl hides the whole image wrapper and no image request is made.
        if (TextUtils.isEmpty(promocao.imageUrl)) {
            view.findViewById(R.id.promocao_wrapper_img).setVisibility(View.GONE);
        } else {
            Picasso imageLoader = Picasso.get();

            String urlBase = RalratroPlazaApplication.getBaseUrl();
            // The base URL and the relative imageUrl are joined with no separator added, so the
            // slash must already be on one side.
            String urlImagem = urlBase + promocao.imageUrl;

            // Preparar o request da imagem
            RequestCreator pedidoImagem = imageLoader.load(Uri.parse(urlImagem));

            // A transparent placeholder keeps the image area empty while loading;
            // ImageLoadCallback hides mProgress when the load ends either way.
            pedidoImagem.placeholder(android.R.color.transparent);

            pedidoImagem.into(imagemPromocao, new ImageLoadCallback(mProgress));

            imagemPromocao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), FotoVitrineZoomActivity.class);
                    // The zoom screen receives the relative imageUrl, not the full urlImagem built
                    // above.
                    intent.putExtra("urlFoto", promocao.imageUrl);
                    startActivity(intent);
                }
            });
        }
    }

    public View preencherTelaComPromocao(View view) {
        preencherImagemPromocao(view);

        //preencher nome da promoção
        TextView nomePromocao = (TextView) view.findViewById(R.id.promocao_nome);
        nomePromocao.setText(promocao.name);

        //preencher detalhes da promoção
        if (!TextUtils.isEmpty(promocao.description)) {
            TextView detalhesPromocao = (TextView) view.findViewById(R.id.promocao_detalhes);
            detalhesPromocao.setText(promocao.description);
        }

        //preencher validade da promoção
        if (!TextUtils.isEmpty(promocao.expiry)) {
            // The validity wrapper is shown once expiry is non-empty, even if parsing below fails;
            // in that case the date text is cleared.
            view.findViewById(R.id.promocao_wrapper_validade).setVisibility(View.VISIBLE);

            TextView validadePromocao = (TextView) view.findViewById(R.id.promocao_validade);

            // expiry is read as year-month-day; with "pt" as the default language it is shown
            // day/month/year, and with any other language month/day/year.
            DateFormat servidorSdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date dataPromocao = servidorSdf.parse(promocao.expiry);

                String pattern = "MM/dd/yyyy";
                if (Locale.getDefault().getLanguage().equals("pt")) {
                    pattern = "dd/MM/yyyy";
                }

                SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern);
                String formattedDate = dateFormatter.format(dataPromocao);

                validadePromocao.setText(formattedDate);

            } catch (ParseException ex) {
                Log.e("PromocaoFragment", getResources().getString(R.string.erro_parser_data));
                ex.printStackTrace();
                validadePromocao.setText("");
            }
        }

        // preencher botão site
        Button buttonSite = (Button) view.findViewById(R.id.promocao_bt_site);

        String urlTitle = promocao.titleUrl;
        // A non-empty titleUrl replaces the button label, otherwise the layout's label stays; the
        // lower_case_text_button boolean resource decides whether it is lowercased.
        if (urlTitle != null && !urlTitle.isEmpty()) {
            // SE o label encurtado da URL estiver presente, ele será exibido no botão
            if (getResources().getBoolean(R.bool.lower_case_text_button)) {
                buttonSite.setText(promocao.titleUrl.toLowerCase());
            } else {
                buttonSite.setText(promocao.titleUrl);
            }
        }

        // Without a targetUrl the button is hidden, even if titleUrl has already set its text.
        if (!TextUtils.isEmpty(promocao.targetUrl)) {
            // Botão ir para URL
            buttonSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();

                    params.putString("categoria", truncarFirebase(getString(R.string.ga_promocao)));
                    params.putString("item_id", truncarFirebase(String.valueOf(promocao.id)));

                    // Only the exact modeUrl "browser" opens through abrirUrlNavegador and logs
                    // mini_browser "nao"; any other value, null included, goes through abrirUrl
                    // and logs "sim".
                    if ("browser".equals(promocao.modeUrl)) {
                        abrirUrlNavegador(promocao.targetUrl);

                        params.putString("mini_browser", truncarFirebase("nao"));
                    } else {
                        abrirUrl(promocao.targetUrl);

                        params.putString("mini_browser", truncarFirebase("sim"));
                    }
                    getmFirebaseAnalytics().logEvent("abrir_navegador", params);
                }
            });
        } else {
            // Ocultar botão site
            buttonSite.setVisibility(View.GONE);
        }
        // getIdentifier returns 0 when no id resource has this name, so the site wrapper is
        // handled only where it exists; it then takes the button's visibility.
        int site_wrapper_id = getActivity().getResources().getIdentifier("promocao_wrapper_site", "id", getActivity().getPackageName());
        if (site_wrapper_id > 0 && view.findViewById(site_wrapper_id) != null) {
            view.findViewById(site_wrapper_id).setVisibility(buttonSite.getVisibility());
        }

        // preencher botão loja
        final Button buttonVerLoja = (Button) view.findViewById(R.id.promocao_bt_loja);
        // The store row is shown only when the promotion has a store and the host reports no store
        // access; otherwise the wrapper keeps its layout visibility.
        loja = promocao.store;
        if (loja != null) {
            if (!mListener.possuiAcessoLoja()) {
                view.findViewById(R.id.promocao_wrapper_loja).setVisibility(View.VISIBLE);

                // preencher nome loja
                buttonVerLoja.setText(loja.name);

                buttonVerLoja.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.abrirLoja(loja);
                    }
                });
            }
        }

        // The partner section follows a fixed priority of easyPromo, then advanceSale, then
        // systemFlag, then none, and only the first matching flag is handled.
        if (promocao.easyPromo) {
            // SE o celular não suportar a integração, exibir o aviso
            boolean isSupported = CheckoutHelper.isAvailable();

            // For easyPromo only the no-support warning changes, and only when CheckoutHelper
            // reports the integration unavailable; the partner wrapper keeps its layout
            // visibility.
            if (!isSupported) {
                view.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.VISIBLE);
            }
        }
        // SENÃO, se for Token Antecipado...
        else if(promocao.advanceSale) {
            // App id (Token Antecipado)
            String antecipadoAppId = getString(R.string.antecipado_app_id);

            // App secret (Token Antecipado)
            String antecipadoAppSecret = getString(R.string.antecipado_app_secret);

            // SE o Token Antecipado não estiver configurado, exibir aviso de falta de suporte
            if (antecipadoAppId.length() <= 0 || antecipadoAppSecret.length() <= 0) {
                // The app id and the secret resource must both be non-empty; if either is empty
                // the no-support warning replaces the partner button.
                view.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.VISIBLE);
            // SENÃO, exibir botão para iniciar o aplicativo do parceiro
            } else {
                view.findViewById(R.id.promocao_wrapper_parceiro).setVisibility(View.VISIBLE);

                Button buttonParceiro = (Button) view.findViewById(R.id.promocao_bt_parceiro);
                buttonParceiro.setVisibility(View.VISIBLE);

                buttonParceiro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();

                        params.putString("categoria", truncarFirebase(getString(R.string.ga_promocao)));
                        params.putString("item_id", truncarFirebase(String.valueOf(promocao.id)));
                        params.putString("aplicativo", truncarFirebase(getString(R.string.ga_antecipado))); // garantir tamanho

                        // The event is logged before the login check, so a tap is recorded whether
                        // or not the flow starts.
                        getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);

                        // SE o usuário estiver logado...
                        if(AccountPrefs.isLoggedIn(getContext())) {
                            irParaAntecipado();
                        }
                        // SENÃO, iniciar tela de login...
                        else {
                            // After the login screen returns RESULT_OK, onActivityResult calls
                            // irParaAntecipado.
                            irParaEntrarConta();
                        }
                    }
                });
            }
        }
        // SENÃO, se for BESistemas
        else if(promocao.systemFlag) {
            // BESistemas uses the same partner wrapper and button as advance sale, but needs no
            // configured credentials.
            view.findViewById(R.id.promocao_wrapper_parceiro).setVisibility(View.VISIBLE);

            Button buttonParceiro = (Button) view.findViewById(R.id.promocao_bt_parceiro);
            buttonParceiro.setVisibility(View.VISIBLE);

            buttonParceiro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();

                    params.putString("categoria", truncarFirebase(getString(R.string.ga_promocao)));
                    params.putString("item_id", truncarFirebase(String.valueOf(promocao.id)));
                    params.putString("aplicativo", truncarFirebase(getString(R.string.be_sistemas_parceiro)));

                    getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);

                    // SE o usuário estiver logado...
                    if(AccountPrefs.isLoggedIn(getContext())) {
                        // Iniciar o aplicativo do parceiro...
                        irParaBesistemas();
                    }
                    // SENÃO, abrir a tela de entrar/cadastrar
                    else {
                        // After the login screen returns RESULT_OK, onActivityResult calls
                        // irParaBesistemas.
                        irParaEntrarConta();
                    }
                }
            });
        }
        // SENÃO
        else {
            // ocultar aviso de falta de suporte
            view.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.GONE);

            // ocultar botão parceiros
            view.findViewById(R.id.promocao_wrapper_parceiro).setVisibility(View.GONE);
        }

        // exibir os divisores
        int identificadorDivisor = getActivity().getResources().getIdentifier("promocao_divisor", "id", getActivity().getPackageName());
        if(identificadorDivisor > 0 && view.findViewById(identificadorDivisor) != null) {
            // The divider is shown only when the site button is visible and the validity, store,
            // no-support and partner wrappers are all gone; every other combination hides it.
            if(buttonSite.getVisibility() == View.VISIBLE && view.findViewById(R.id.promocao_wrapper_validade).getVisibility() == View.GONE && view.findViewById(R.id.promocao_wrapper_loja).getVisibility() == View.GONE && view.findViewById(R.id.promocao_wrapper_sem_suporte).getVisibility() == View.GONE && view.findViewById(R.id.promocao_wrapper_parceiro).getVisibility() == View.GONE) {
                view.findViewById(identificadorDivisor).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(identificadorDivisor).setVisibility(View.GONE);
            }
        }

        return view;
    }

    // Iniciar tela (cadastrar/entrar) para o Login Externo
    private void irParaEntrarConta() {
        // The login screen class is resolved through screenFactory. 103 is passed as "index_tela"
        // unchanged.
        Intent intent = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(CadastrarContaActivity.class).getClass());
        intent.putExtra("index_tela", 103);
        // Request code 4000 is what onActivityResult matches to continue the partner flow.
        startActivityForResult(intent, 4000);
    }
}
