/*
 * Shows one coupon passed in the fragment arguments. onCreate reads the coupon and a counter and
 * sends a view report to the server through a pixel request; onCreateView then fills the layout
 * through preencherTelaComCupom. For coupons that are neither loyalty nor instant, filling the
 * layout also fetches related coupons after a short delay; the RequestListener callbacks then show
 * them in a horizontal list or hide the section. The host activity must implement CupomListener,
 * which receives redeem clicks and start, return-from-background and destroy events. onDestroy
 * cancels both requests and drops their references before notifying the listener.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.PixelCouponRequest;
import app.api.request.RelatedCouponsRequest;
import app.api.request.RequestListener;
import androidx.core.content.ContextCompat;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.model2.Coupon;
import app.navigation.AccountPrefs;
import app.shopping.lists.FeaturedCouponAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class VerCupomFragment extends RalratroPlazaFragment implements RequestListener {

    /**
     * Kept in a field so that both the delayed start in baixarCuponsRelacionados and the
     * cancellation in onDestroy reach the same request.
     */
    private RelatedCouponsRequest conexaoCuponsRelacionados;
    /**
     * The view report request is started once in onCreate and cancelled in onDestroy.
     */
    private PixelCouponRequest conexaoRelatorioCupom;
    /**
     * Set in onAttach(Context); used for the cookie lookup and for building the related-coupons
     * adapter.
     */
    public Context context;

    //Lista de cupons relacionados
    private ArrayList<Coupon> cuponsRelacionados;
    /**
     * Read from the "cupom" argument. When it is null, onCreate shows the error snackbar and
     * onCreateView hides the view, so no other method that reads it runs.
     */
    private Coupon cupom;

    //Widgets da tela do cupom
    public RecyclerView relacionadosRecyclerView;
    private TextView campanhaCupom, nomeLojaCupom, tituloCupom, observacaoCupom, tituloCupomRelacionado, tituloCupomInstantaneo, pontos;
    private TextView descricaoCupomInstantaneo;
    private LinearLayout layoutCupomRelacionado, layoutCupomEsgotado, layout_btns_cupom, divisoria, layoutImgCupomInstantaneo, layoutImgCupomInstantaneoInfo;
    private RelativeLayout layoutImgCupom;
    private Button btResgatarCupom, btTodosCupons, btAbrirDetalhesCupom;
    private ImageView imagemParceiro, imagemCupom, imagemCupomInstantaneo, imagemCupomInstantaneoInfo;
    private ProgressBar progressBar, progressRecomendado;
    public ScrollView scrollView;

    /**
     * Read from the "contador" argument. Related coupons are requested only while it is at most 3:
     * a value of 3 fetches them, a value of 4 skips the fetch.
     */
    private int contador;

    /**
     * Set in onStop and read in onStart, so onReturnFromBackground fires only on starts that
     * follow a stop, never on the first start.
     */
    private boolean foiParaBackground;

    /**
     * Shows the related-coupons spinner, builds the request with the coupon id as a string, and
     * posts its start 500 ms later on a Handler bound to the calling thread's looper.
     */
    public void baixarCuponsRelacionados() {
        if (contador <= 3) {
            progressRecomendado.setVisibility(View.VISIBLE);

            this.conexaoCuponsRelacionados = new RelatedCouponsRequest(this, AccountPrefs.getCookie(context));
            conexaoCuponsRelacionados.couponId = Integer.toString(cupom.id);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // onDestroy nulls this field, so if the fragment is destroyed inside the 500
                    // ms delay the posted start is skipped.
                    if (conexaoCuponsRelacionados != null) {
                        conexaoCuponsRelacionados.start();
                    }
                }
            }, 500);
        }
    }

    /**
     * Only failures of the related-coupons request are handled here; a failed pixel report changes
     * nothing on screen.
     */
    @Override
    public void conexaoRetornouComErro(ApiTask conexao) {
        if (conexao instanceof RelatedCouponsRequest) {
            layoutCupomRelacionado.setVisibility(View.GONE);
            if (cuponsRelacionados != null) {
                cuponsRelacionados.clear();
            }
        }
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask conexao) {
        // On success, the result is treated as a map whose "cupons" entry holds the list of
        // related coupons.
        if (conexao instanceof RelatedCouponsRequest) {

            progressRecomendado.setVisibility(View.GONE);

            Map<String, Object> resultado = (Map<String, Object>) conexao.getResult();
            cuponsRelacionados = (ArrayList<Coupon>) resultado.get("cupons");

            // A non-empty list shows the section and its title with a fresh adapter. An empty list
            // hides the section, so a coupon with no relations shows no empty carousel.
            if (cuponsRelacionados.size() != 0) {
                layoutCupomRelacionado.setVisibility(View.VISIBLE);
                tituloCupomRelacionado.setVisibility(View.VISIBLE);
                FeaturedCouponAdapter adapter = getDestaquesAdapter(cuponsRelacionados);
                relacionadosRecyclerView.setAdapter(adapter);
            } else {
                layoutCupomRelacionado.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The adapter receives the screen density from the display metrics, together with the context
     * and the list.
     */
    public FeaturedCouponAdapter getDestaquesAdapter(ArrayList<Coupon> cuponsRelacionados) {
        return new FeaturedCouponAdapter(context, cuponsRelacionados,
                getResources().getDisplayMetrics().density);
    }

    public void irParaTodosOsCupons() {
        // The activity class comes from the object that screenFactory creates. CLEAR_TOP with
        // SINGLE_TOP brings an existing list activity to the front and reuses it instead of
        // stacking a second copy.
        Intent intent = new Intent(this.getContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarCuponsActivity.class).getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private CupomListener listener;


    /**
     * Casting the host to CupomListener here makes a wrong host fail at attach time, since every
     * later listener call assumes the cast succeeded.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (CupomListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesLojaListener");
        }
    }

    @SuppressLint("ShowToast")

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.cupom = getArguments().getParcelable("cupom");
        this.contador = getArguments().getInt("contador");

        if (this.cupom == null) {
            View containerView = requireActivity().findViewById(R.id.ver_cupom_layout);
            // This value is passed as the snackbar duration, and 0 equals Snackbar.LENGTH_LONG.
            // The container must exist in the activity's layout under ver_cupom_layout.
            int action = 0;
            Snackbar snackbar = Snackbar.make(containerView, getString(R.string.erro_buscar_cupom), action);
            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    // Dismissing the error message finishes the whole activity, because the screen
                    // has no coupon to show.
                    requireActivity().finish();
                }
            });
            snackbar.show();

        } else {
            int posicao = getArguments().getInt("posicao", -1);
            this.foiParaBackground = false;

            //conectando ao servidor para receber o relatorio do cupom
            this.conexaoRelatorioCupom = new PixelCouponRequest(this, AccountPrefs.getCookie(requireActivity()), cupom.id);
            // The view report is sent once per fragment creation, before any view exists.
            this.conexaoRelatorioCupom.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ver_cupom_frag, container, false);

        //se o cupom for nulo, o onCreate mostra o alerta de erro e o view fica escondido

        if (this.cupom == null) {
            view.setVisibility(View.GONE);
        } else {
            // The inflated view is filled only when a coupon exists, because preencherTelaComCupom
            // dereferences the coupon throughout.
            view = preencherTelaComCupom(view);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // The requests are cancelled before super.onDestroy and before the listener is notified,
        // so neither one still runs once the host has been told the coupon is gone.
        if (conexaoRelatorioCupom != null) {
            conexaoRelatorioCupom.cancelRequest();
            conexaoRelatorioCupom = null;
        }

        //Cancela o request de cupons relacionados, se existir
        if (conexaoCuponsRelacionados != null) {
            conexaoCuponsRelacionados.cancelRequest();
            conexaoCuponsRelacionados = null;
        }

        super.onDestroy();

        listener.onCupomDestroyed();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onCupomStarted fires on every start; the background flag adds the return event only
        // after a prior onStop.
        listener.onCupomStarted();

        if (foiParaBackground) {
            listener.onReturnFromBackground();
        }
    }

    @Override
    public void onStop() {
        // The flag is set before super.onStop, so the next onStart sees it.
        this.foiParaBackground = true;
        super.onStop();
    }

    /**
     * Preenche os views do layout com os dados do cupom.
     */
    public View preencherTelaComCupom(View view) {

        scrollView = (ScrollView) view.findViewById(R.id.scrollView_cupom);
        imagemCupom = (ImageView) view.findViewById(R.id.imagem_cupom);
        progressRecomendado = (ProgressBar) view.findViewById(R.id.progress_recomendado);
        progressBar = (ProgressBar) view.findViewById(R.id.imagem_cupom_progress);

        imagemParceiro = (ImageView) view.findViewById(R.id.img_powered_parceiro);
        nomeLojaCupom = (TextView) view.findViewById(R.id.nome_loja_cupom);
        tituloCupom = (TextView) view.findViewById(R.id.titulo_cupom);
        observacaoCupom = (TextView) view.findViewById(R.id.observacao_cupom);
        campanhaCupom = (TextView) view.findViewById(R.id.campanha_cupom);
        btResgatarCupom = (Button) view.findViewById(R.id.resgatar_cupom);
        btTodosCupons = (Button) view.findViewById(R.id.todos_cupons);
        layoutImgCupom = (RelativeLayout) view.findViewById(R.id.layout_para_foto_cupom);
        layoutImgCupomInstantaneo = (LinearLayout) view.findViewById(R.id.layout_cupom_instantaneo);
        imagemCupomInstantaneo = (ImageView) view.findViewById(R.id.logo_cupom_instantaneo);
        tituloCupomInstantaneo = (TextView) view.findViewById(R.id.titulo_cupom_instantaneo);
        layoutImgCupomInstantaneoInfo = (LinearLayout) view.findViewById(R.id.layout_cupom_instantaneo_info);
        imagemCupomInstantaneoInfo = (ImageView) view.findViewById(R.id.logo_cupom_instantaneo_info);
        descricaoCupomInstantaneo = (TextView) view.findViewById(R.id.texto_cupom_instantaneo);
        layoutCupomEsgotado = (LinearLayout) view.findViewById(R.id.layout_cupom_esgotado);
        layoutCupomRelacionado = (LinearLayout) view.findViewById(R.id.layout_cupom_relacionado);
        tituloCupomRelacionado = (TextView) view.findViewById(R.id.titulo_cupom_recomendado);
        pontos = (TextView) view.findViewById(R.id.pontos);
        divisoria = (LinearLayout) view.findViewById(R.id.divisor);

        //Lista de cupons relacionados
        relacionadosRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view_cupom_recomendado);

        // Some layouts may lack this button row, so every use of layout_btns_cupom below checks it
        // for null first.
        layout_btns_cupom = (LinearLayout) view.findViewById(R.id.layout_btns_cupom);
        btAbrirDetalhesCupom = (Button) view.findViewById(R.id.bt_abrir_detalhes_cupom);

        //Configura o layout do RecyclerView de cupons relacionados
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);

        // The related coupons scroll horizontally and are not reversed.
        relacionadosRecyclerView.setLayoutManager(layoutManager);

        imagemParceiro.setImageResource(cupom.getLogoResource());

        // A logo resource of 0 means the coupon has no partner logo, so the image is hidden
        // instead of left blank.
        if (cupom.getLogoResource() == 0)
            imagemParceiro.setVisibility(View.GONE);

        //Carrega a imagem do cupom
        if (cupom.imageUrl != null && !cupom.imageUrl.isEmpty()) {

            this.imagemCupom.setBackgroundResource(android.R.color.transparent);
            this.imagemCupom.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.borda_rodape_imagem_cupom));


            Picasso imageLoader = Picasso.get();
            // The relative image path is appended to the base URL. The progress bar is hidden
            // whether the image loads or fails, and a failure also clears the background.
            Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + cupom.imageUrl);
            imageLoader.load(uri).into(this.imagemCupom,  new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    imagemCupom.setBackgroundResource(android.R.color.transparent);
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            //Sem imagem, esconde o layout da imagem
            layoutImgCupom.setVisibility(View.GONE);
        }

        //Carrega a imagem e título do cupom instantaneo
        imagemCupomInstantaneo.setImageResource(2131231185);
        // The instant-coupon header and info are filled for every coupon, but their layouts are
        // made visible only when the type is "instantaneo".
        tituloCupomInstantaneo.setText(getString(R.string.cupom_instantaneo));

        imagemCupomInstantaneoInfo.setImageResource(2131231185);
        descricaoCupomInstantaneo.setText(getString(R.string.cupom_instantaneo_descricao));

        if (cupom.store != null) {
            nomeLojaCupom.setText(cupom.store.name);
            nomeLojaCupom.setVisibility(View.VISIBLE);
        } else {
            nomeLojaCupom.setVisibility(View.GONE);
        }

        if (cupom.observation != null && !cupom.observation.isEmpty()) {
            observacaoCupom.setText(cupom.observation);
        } else {
            observacaoCupom.setVisibility(View.GONE);
        }

        if (cupom.title != null) {
            tituloCupom.setText(cupom.title);
            tituloCupom.setVisibility(View.VISIBLE);
        } else {
            tituloCupom.setVisibility(View.GONE);
        }

        //Nome da campanha

        if (cupom.campanha != null) {
            if (cupom.campanha.name != null) {

                // Portuguese puts the label before the campaign name; other languages put it
                // after, as label + " " + name versus name + " " + label.
                if (Locale.getDefault().getLanguage().equals("pt")) {
                    campanhaCupom.setText(getString(R.string.cupom_campanha)
                            + " " + cupom.campanha.name);
                } else {
                    campanhaCupom.setText(cupom.campanha.name
                            + " " + getString(R.string.cupom_campanha));
                }

                campanhaCupom.setVisibility(View.VISIBLE);
            } else {
                campanhaCupom.setVisibility(View.GONE);
            }
        } else {
            campanhaCupom.setVisibility(View.GONE);
            //Altera a margem inferior caso exista o layout dos botões
            if (layout_btns_cupom != null) {
                // With no campaign line, the button row gets a 30-pixel bottom margin;
                // layout-param margins are in raw pixels.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout_btns_cupom.getLayoutParams();
                params.bottomMargin = 30;
                layout_btns_cupom.setLayoutParams(params);
            }
        }

        // Pontos associados ao cupom
        if (cupom.hasPontos()) {
            // The points value from getPontos fills the format placeholder in the
            // pontos_fidelidade string.
            pontos.setText(String.format(getString(R.string.pontos_fidelidade), cupom.getPontos()));
            pontos.setVisibility(View.VISIBLE);
        } else {
            pontos.setVisibility(View.GONE);
        }

        // Se o cupom for de instantaneo, habilita o layout do cupom instantaneo
        if (cupom.tipo.equals("instantaneo")) {
            layoutImgCupomInstantaneo.setVisibility(View.VISIBLE);
            layoutImgCupomInstantaneoInfo.setVisibility(View.VISIBLE);
        }

        // A sold-out coupon swaps the redeem button for the sold-out notice. Otherwise a redeem
        // click is handed to the host listener with this coupon.
        if (cupom.esgotado) {
            btResgatarCupom.setVisibility(View.GONE);
            layoutCupomEsgotado.setVisibility(View.VISIBLE);
        } else {
            layoutCupomEsgotado.setVisibility(View.GONE);
            btResgatarCupom.setVisibility(View.VISIBLE);
            btResgatarCupom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onResgatarCupom(cupom);
                }
            });
        }

        btTodosCupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irParaTodosOsCupons();
            }
        });


        // Loyalty and instant coupons get the coupon background color and lose the divider, the
        // all-coupons button and the related section. Every other type starts the related-coupons
        // fetch here, so that fetch only begins once the view is filled.
        if (cupom.tipo.equals("fidelidade") || cupom.tipo.equals("instantaneo")) {
            scrollView.setBackgroundColor(this.getResources().getColor(R.color.fundo_tela_cupom));
            divisoria.setVisibility(View.GONE);
            btTodosCupons.setVisibility(View.GONE);
            layoutCupomRelacionado.setVisibility(View.GONE);
        } else {
            btTodosCupons.setVisibility(View.VISIBLE);
            baixarCuponsRelacionados();
        }

        if (cupom.textoBotao != null && !cupom.textoBotao.isEmpty()) {
            // The lower_case_text_button resource switches button text to lower case, for both the
            // coupon's own text and the default label.
            if (getResources().getBoolean(R.bool.lower_case_text_button)) {
                btAbrirDetalhesCupom.setText(cupom.textoBotao.toLowerCase());
            } else {
                btAbrirDetalhesCupom.setText(cupom.textoBotao);
            }
        } else {
            btAbrirDetalhesCupom.setText(R.string.titulo_url_cupom);
            if (getResources().getBoolean(R.bool.lower_case_text_button)) {
                btAbrirDetalhesCupom.setText(btAbrirDetalhesCupom.getText().toString().toLowerCase());
            }
        }


        // A coupon URL makes the details button open it. Each click logs an "abrir_navegador"
        // event with the category, the coupon id and whether the in-app browser was used.
        if (cupom.url != null && !TextUtils.isEmpty(cupom.url)) {
            btAbrirDetalhesCupom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_cupom)));
                    params.putString("item_id", truncarFirebase(String.valueOf(cupom.id)));

                    // Se o cupom estiver configurado para abrir no navegador do sistema, abre
                    if (cupom.modoAbertura != null && cupom.modoAbertura.equals("browser")) {
                        abrirUrlNavegador(cupom.url);
                        params.putString("mini_browser", truncarFirebase("nao"));
                    } else {
                        abrirUrl(cupom.url);
                        params.putString("mini_browser", truncarFirebase("sim"));
                    }

                    getmFirebaseAnalytics().logEvent("abrir_navegador", params);
                }
            });

            if (cupom.esgotado) {
                // Caso o cupom esteja esgotado, remove a margem inferior do botão.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btAbrirDetalhesCupom.getLayoutParams();
                // A sold-out coupon has no redeem button under the details button, so the bottom
                // margin is removed.
                params.bottomMargin = 0;
                btAbrirDetalhesCupom.setLayoutParams(params);
            }
        } else {
            // With no URL, the details button is hidden; if the coupon is also sold out, the row
            // holds no visible button and is hidden too.
            btAbrirDetalhesCupom.setVisibility(View.GONE);
            // Sem o botão de detalhes e com o cupom esgotado, esconde o layout dos botões, se existir.
            if(cupom.esgotado && layout_btns_cupom != null)
                layout_btns_cupom.setVisibility(View.GONE);
        }

        // Altera a margem superior e inferior somente se não possuir o nome da campanha do cupom,
        // não possuir do botão de ver detalhes, não possuir o nome da loja, não estiver esgotado e não for do tipo instantâneo
        if(TextUtils.isEmpty(campanhaCupom.getText()) && btAbrirDetalhesCupom.getVisibility() == View.GONE && TextUtils.isEmpty(nomeLojaCupom.getText()) && !cupom.esgotado && !cupom.tipo.equals("instantaneo")) {
            // Inside the condition, a present button row gets 35-pixel top and bottom margins;
            // without a row, a visible redeem button gets a 70-pixel bottom margin instead.
            if(layout_btns_cupom != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout_btns_cupom.getLayoutParams();
                params.topMargin = 35;
                params.bottomMargin = 35;
                layout_btns_cupom.setLayoutParams(params);
            }
            else if(btResgatarCupom.getVisibility() == View.VISIBLE) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btResgatarCupom.getLayoutParams();
                params.bottomMargin = 70;
                btResgatarCupom.setLayoutParams(params);
            }
        }


        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        // Stores the context that baixarCuponsRelacionados and getDestaquesAdapter use.
        this.context = context;
        super.onAttach(context);
    }

    /**
     * The host activity implements this to handle redeem clicks and to track the fragment's start,
     * return from background and destruction.
     */
    public interface CupomListener {
        void onResgatarCupom(Coupon cupom);

        void onCupomDestroyed();

        void onCupomStarted();

        void onReturnFromBackground();
    }
}
