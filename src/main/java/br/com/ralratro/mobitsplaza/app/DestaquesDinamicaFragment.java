/*
 * Downloads the home screen highlights with one request and fills a banner pager plus up to eight
 * horizontal carousels from the keyed map the request returns. onCreate starts the request and
 * shows a progress dialog. onCreateView finds the views that the success callback later fills, so
 * the callback depends on those views already existing. Each map entry goes by key to a preencher
 * method, which reveals its section only when the list is non-empty and the section's container
 * exists. Taps go through click methods to irPara methods, which log an analytics event and open
 * the item's detail screen. onDestroy cancels a pending request and closes the dialog.
 */
package br.com.ralratro.mobitsplaza.app;

import app.api.request.ApiTask;
import app.api.request.RequestListener;
import app.home.showcase.BannerAdapter2;
import app.home.showcase.CupomAdapter;
import app.home.showcase.EspetaculoAdapter;
import app.home.showcase.EventoAdapter;
import app.home.showcase.FeaturedCarouselAdapter;
import app.home.showcase.FilmeAdapter;
import app.home.showcase.NoticiaAdapter;
import app.home.showcase.PromoAdapter;
import app.model2.Coupon;
import app.model2.Espetaculo;
import app.model2.Event;
import app.model2.Movie;
import app.model2.News;
import app.model2.Offer;
import app.model2.Promotion;
import app.navigation.AccountPrefs;
import promotions.DynamicHighlightsRequest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import br.com.ralratro.mobitsplaza.EspetaculoActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.GaleriaFotosOfertaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RalratroPlazaFragment;
import br.com.ralratro.mobitsplaza.NoticiaActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.checkout.CheckoutHelper;
import androidx.lifecycle.viewmodel.CreationExtras;
import app.home.showcase.BannerItem;
import app.home.showcase.BannerScrollListener;
import app.home.showcase.ListenerBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DestaquesDinamicaFragment extends RalratroPlazaFragment implements RequestListener {

    /**
     * Banner height is width times this ratio, 9/16. For example, a screen 1080 px wide gives
     * 607.5, which Math.round turns into 608 px. Both onCreateView and preencherBanners use it, so
     * the container and the adapter's cells get the same height.
     */
    private final float PROPORCAO_BANNER = 0.5625f;

    /**
     * Horizontal manager created by preencherBanners. bannerComScrollAutomatico reads positions
     * from a manager like this one.
     */
    private LinearLayoutManager layoutManager;
    /**
     * The request in flight, created by baixarDestaques. onDestroy cancels it and sets it to null
     * so it is cancelled only once.
     */
    private DynamicHighlightsRequest conexao;
    /**
     * Shown right after the request starts. Either callback, or onDestroy if it is still showing,
     * dismisses it.
     */
    private ProgressDialog carregando;

    /**
     * Each adapter is built fresh by its preencher method from the list that method receives.
     */
    private BannerAdapter2 bannerAdapter;
    private PromoAdapter promosAdapter;
    private NoticiaAdapter noticiasAdapter;
    private FeaturedCarouselAdapter vitrineAdapter;
    private EspetaculoAdapter espetaculoAdapter;
    private FilmeAdapter filmeAdapter;
    private EventoAdapter eventoAdapter;
    private CupomAdapter cupomAdapter;
    private FeaturedCarouselAdapter cardapioAdapter;

    /**
     * Found by resource name at run time, so it can be null when the layout has no such id. The
     * height adjustment is skipped in that case.
     */
    private RelativeLayout bannerLayout;
    private ImageView destaqueFotoPadrao;
    /**
     * Found by generated ids. Every preencher method writes to these, so they must be assigned in
     * onCreateView before a result arrives.
     */
    private RecyclerView recyclerViewBanner, recyclerViewCupom, recyclerViewVitrine, recyclerViewFilmes, recyclerViewPromos, recyclerViewNoticias, recyclerViewEvento, recyclerViewEspetaculo, recyclerViewCardapio;
    /**
     * Section containers found by resource name. A null container makes its preencher method skip
     * the whole section.
     */
    private ConstraintLayout destaqueCarrosselVitrine, destaqueCarrosselFilmes, destaqueCarrosselPromos, destaqueCarrosselNoticias, destaqueCarrosselEventos, destaqueCarrosselCupons, destaqueFidelidade, destaqueCarrosselEspetaculos, destaqueCarrosselCardapio;


    /**
     * Values matched against BannerItem.type by filtrarListaDeBanners and clickBanner.
     * TIPO_BANNER_BANNER marks a plain banner, which the filter keeps but a tap ignores.
     */
    private final String
            TIPO_BANNER_CUPOM = "cupom",
            TIPO_BANNER_ESPETACULO = "espetaculo",
            TIPO_BANNER_EVENTO = "evento",
            TIPO_BANNER_FILME = "filme",
            TIPO_BANNER_PROMOCAO = "promo",
            TIPO_BANNER_SITE = "site",
            TIPO_BANNER_BANNER = "";

    /**
     * Keys of the result map that conexaoRetornouComSucesso routes to a preencher method. Any
     * other key is ignored.
     */
    private final String
            TIPO_DESTAQUE_BANNERS = "banners",
            TIPO_DESTAQUE_CARDAPIO = "cardapio",
            TIPO_DESTAQUE_CUPOM = "cupons",
            TIPO_DESTAQUE_ESPETACULO = "espetaculos",
            TIPO_DESTAQUE_EVENTO = "eventos",
            TIPO_DESTAQUE_FILME = "filmes",
            TIPO_DESTAQUE_NOTICIA = "noticias",
            TIPO_DESTAQUE_PROMOCAO = "promos",
            TIPO_DESTAQUE_VITRINE = "vitrine";

    /**
     * Cria uma nova instância do fragment; os parâmetros não são usados.
     */
    public static DestaquesDinamicaFragment newInstance(String param1, String param2) {
        DestaquesDinamicaFragment fragment = new DestaquesDinamicaFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The download starts here rather than in onCreateView, so it runs once per fragment
        // instance and not again when only the view is recreated.
        super.onCreate(savedInstanceState);

        baixarDestaques();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.destaques_dinamica_fragment, container, false);

        bannerLayout = view.findViewById(view.getResources().getIdentifier("banner_layout", "id", requireActivity().getPackageName()));

        //ajustar altura dos banners
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Full display width in pixels. preencherBanners reads the width again from the resources'
        // display metrics to size the adapter's cells.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int largura = displayMetrics.widthPixels;
        int altura = 0;
        if (bannerLayout != null) {
            ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
            // For example, a width of 720 gives 720 × 0.5625 = 405 px of banner height.
            altura = Math.round(largura * PROPORCAO_BANNER);
            layoutParams.height = altura;
            bannerLayout.setLayoutParams(layoutParams);
        }

        // Placeholder image shown until at least one banner survives filtering. The success
        // callback then hides it.
        destaqueFotoPadrao = view.findViewById(R.id.destaques_foto_padrao);

        // Banner
        recyclerViewBanner = view.findViewById(R.id.destaques_recyclerView_banner);

        //Cardápio
        recyclerViewCardapio = view.findViewById(R.id.destaques_recyclerView_cardapio);
        // Each container lookup by name returns null when the layout lacks the id. This lets one
        // layout omit sections without breaking this code.
        destaqueCarrosselCardapio = view.findViewById(view.getResources().getIdentifier("destaques_cardapio", "id", requireActivity().getPackageName()));

        // Cupons
        recyclerViewCupom = view.findViewById(R.id.destaques_recyclerView_cupons);
        destaqueCarrosselCupons = view.findViewById(view.getResources().getIdentifier("destaques_cupons", "id", requireActivity().getPackageName()));

        // Espetáculos
        recyclerViewEspetaculo = view.findViewById(R.id.destaques_recyclerView_espetaculos);
        destaqueCarrosselEspetaculos = view.findViewById(view.getResources().getIdentifier("destaques_espetaculos", "id", requireActivity().getPackageName()));

        // Eventos
        recyclerViewEvento = view.findViewById(R.id.destaques_recyclerView_eventos);
        destaqueCarrosselEventos = view.findViewById(view.getResources().getIdentifier("destaques_eventos", "id", requireActivity().getPackageName()));

        // Filmes
        recyclerViewFilmes = view.findViewById(R.id.destaques_recyclerView_filmes);
        destaqueCarrosselFilmes = view.findViewById(view.getResources().getIdentifier("destaques_filmes", "id", requireActivity().getPackageName()));

        // Notícias
        recyclerViewNoticias = view.findViewById(R.id.destaques_recyclerView_noticias);
        destaqueCarrosselNoticias = view.findViewById(view.getResources().getIdentifier("destaques_noticias", "id", requireActivity().getPackageName()));

        // Promoções
        recyclerViewPromos = view.findViewById(R.id.destaques_recyclerView_promos);
        destaqueCarrosselPromos = view.findViewById(view.getResources().getIdentifier("destaques_promos", "id", requireActivity().getPackageName()));

        // Vitrine
        recyclerViewVitrine = view.findViewById(R.id.destaques_recyclerView_vitrine);
        destaqueCarrosselVitrine = view.findViewById(view.getResources().getIdentifier("destaques_vitrines", "id", requireActivity().getPackageName()));


        // Containers and lists are only found here. Their visibility and contents change later, in
        // the preencher methods.
        return view;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Any view model created through this fragment's default factory receives no creation
        // extras, such as the fragment's arguments.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onDestroy() {
        // The request is cancelled before super.onDestroy, so no callback is expected after the
        // fragment is gone.
        if(conexao != null) {
            conexao.cancelRequest();
            conexao = null;
        }
        // The visibility check avoids dismissing a dialog that a callback has already closed.
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        super.onDestroy();
    }

    public void baixarDestaques() {
        // The fragment itself is the listener, and the account cookie from AccountPrefs goes with
        // the request. Because requireContext is called, the fragment must be attached when this
        // runs.
        conexao = new DynamicHighlightsRequest(this, AccountPrefs.getCookie(requireContext()));

        conexao.start();

        // This overload makes an indeterminate dialog that the user cannot cancel, so it stays up
        // until a callback or onDestroy dismisses it.
        carregando = ProgressDialog.show(getContext(), null, getString(br.com.ralratro.mobitsplaza.app.shoppingdailha.R.string.carregando), true);
    }

    @Override
    @SuppressWarnings({"CodeBlock2Expr", "unchecked", "ConstantConditions"})
    public void conexaoRetornouComSucesso(@NonNull ApiTask request) {
        // The dialog is dismissed before the request type is checked, so any successful request
        // closes it.
        if(carregando.isShowing()) {
            carregando.dismiss();
        }
        if (request instanceof DynamicHighlightsRequest) {
            // The cast only checks the map type. Each value's element type is assumed from its
            // key, and a mismatch surfaces when an element is read, not here.
            Map<String, Object> destaque = (HashMap<String, Object>) request.getResult();

            // Entries are handled one at a time and independently, so map order does not matter.
            // Each section writes only its own views, and a missing key leaves that section
            // untouched.
            for (Map.Entry<String, Object> param : destaque.entrySet()) {

                if (param.getKey().equals(TIPO_DESTAQUE_BANNERS)) {
                    // Banners are filtered before use. The placeholder is hidden only when at
                    // least one banner remains, and INVISIBLE keeps its space in the layout.
                    ArrayList<BannerItem> bannerList = filtrarListaDeBanners((ArrayList<BannerItem>) param.getValue());
                    if (!bannerList.isEmpty()) {
                        preencherBanners(bannerList);
                        destaqueFotoPadrao.setVisibility(View.INVISIBLE);
                    }
                }

                if (param.getKey().equals(TIPO_DESTAQUE_PROMOCAO)) { preencherPromos((ArrayList<Promotion>) param.getValue()); }
                if (param.getKey().equals(TIPO_DESTAQUE_EVENTO)) { preencherEventos((ArrayList<Event>) param.getValue()); }
                if (param.getKey().equals(TIPO_DESTAQUE_CUPOM)) { preencherCupons((ArrayList<Coupon>)param.getValue()); }
                if (param.getKey().equals(TIPO_DESTAQUE_FILME)) { preencherFilmes((ArrayList<Movie>)param.getValue()); }
                if (param.getKey().equals(TIPO_DESTAQUE_ESPETACULO)) { preencherEspetaculos((ArrayList<Espetaculo>)param.getValue()); }
                if (param.getKey().equals(TIPO_DESTAQUE_NOTICIA)) { preencherNoticias((ArrayList<News>)param.getValue()); }
                if (param.getKey().equals(TIPO_DESTAQUE_VITRINE)) { preencherVitrine((ArrayList<Offer>)param.getValue()); }
                if (param.getKey().equals(TIPO_DESTAQUE_CARDAPIO)) { preencherCardapio((ArrayList<Offer>)param.getValue()); }
            }
        }
    }

    @Override
    public void conexaoRetornouComErro(@NonNull ApiTask request) {
        // On failure only the dialog is closed. Every section and the placeholder stay as the
        // layout inflated them.
        if(carregando.isShowing()) {
            carregando.dismiss();
        }
    }

    public void preencherPromos(@NonNull ArrayList<Promotion> promocoes) {
        // Both a non-empty list and an existing container are required. With an empty list the
        // section stays as inflated.
        if (promocoes.size() > 0 && destaqueCarrosselPromos != null) {
            destaqueCarrosselPromos.setVisibility(View.VISIBLE);
            // The touch listener and the adapter share the same list, so the position
            // ListenerBanner reports indexes straight into it.
            recyclerViewPromos.addOnItemTouchListener(new ListenerBanner(getContext(), (view, position) -> clickPromo(promocoes, view, position)));
            // Each list gets its own animator from configuraAnimacaoDoItemRecyclerView.
            recyclerViewPromos.setItemAnimator(configuraAnimacaoDoItemRecyclerView());
            promosAdapter = new PromoAdapter(getContext(), promocoes);
            recyclerViewPromos.setAdapter(promosAdapter);
        }
    }

    public void preencherEventos(@NonNull ArrayList<Event> eventos) {
        // Same pattern as preencherPromos: show the container, route taps by position to
        // clickEvento, then attach a fresh adapter.
        if (eventos.size() > 0 && destaqueCarrosselEventos != null) {
            destaqueCarrosselEventos.setVisibility(View.VISIBLE);
            recyclerViewEvento.addOnItemTouchListener(new ListenerBanner(requireContext(), (view, position) -> clickEvento(eventos, view, position)));
            recyclerViewEvento.setItemAnimator(configuraAnimacaoDoItemRecyclerView());
            eventoAdapter = new EventoAdapter(getContext(), eventos);
            recyclerViewEvento.setAdapter(eventoAdapter);
        }
    }

    public void preencherCupons(@NonNull ArrayList<Coupon> coupons) {
        // Coupons in this carousel are not filtered. Only coupons arriving as banners pass through
        // confereBannerDoTipoCupom.
        if (coupons.size() > 0 && destaqueCarrosselCupons != null) {
            destaqueCarrosselCupons.setVisibility(View.VISIBLE);
            recyclerViewCupom.addOnItemTouchListener(new ListenerBanner(requireContext(), (view, position) -> clickCupom(coupons, view, position)));
            recyclerViewCupom.setItemAnimator(configuraAnimacaoDoItemRecyclerView());
            cupomAdapter = new CupomAdapter(getContext(), coupons);
            recyclerViewCupom.setAdapter(cupomAdapter);
        }
    }

    public void preencherFilmes(@NonNull ArrayList<Movie> filmes) {
        // Shows the films section and routes a tapped position to clickFilme over the same list
        // the adapter displays.
        if (filmes.size() > 0 && destaqueCarrosselFilmes != null) {
            destaqueCarrosselFilmes.setVisibility(View.VISIBLE);
            recyclerViewFilmes.addOnItemTouchListener(new ListenerBanner(requireContext(), (view, position) -> clickFilme(filmes, view, position)));
            recyclerViewFilmes.setItemAnimator(configuraAnimacaoDoItemRecyclerView());
            filmeAdapter = new FilmeAdapter(getContext(), filmes);
            recyclerViewFilmes.setAdapter(filmeAdapter);
        }
    }

    public void preencherEspetaculos(@NonNull ArrayList<Espetaculo> espetaculos) {
        // Shows the espetaculo section and routes a tapped position to clickEspetaculo over the
        // same list the adapter displays.
        if (espetaculos.size() > 0 && destaqueCarrosselEspetaculos != null) {
            destaqueCarrosselEspetaculos.setVisibility(View.VISIBLE);
            recyclerViewEspetaculo.addOnItemTouchListener(new ListenerBanner(requireContext(), (view, position) -> clickEspetaculo(espetaculos, view, position)));
            recyclerViewEspetaculo.setItemAnimator(configuraAnimacaoDoItemRecyclerView());
            espetaculoAdapter = new EspetaculoAdapter(getContext(), espetaculos);
            recyclerViewEspetaculo.setAdapter(espetaculoAdapter);
        }
    }

    public void preencherNoticias(@NonNull ArrayList<News> noticias) {
        if (noticias.size() > 0 && destaqueCarrosselNoticias != null) {
            destaqueCarrosselNoticias.setVisibility(View.VISIBLE);
            recyclerViewNoticias.addOnItemTouchListener(new ListenerBanner(getContext(), (view, position) -> clickNoticia(noticias, view, position)));
            recyclerViewNoticias.setItemAnimator(configuraAnimacaoDoItemRecyclerView());
            // Unlike the other adapters here, NoticiaAdapter is built from the list alone, without
            // a Context.
            noticiasAdapter = new NoticiaAdapter(noticias);
            recyclerViewNoticias.setAdapter(noticiasAdapter);
        }
    }

    public void preencherVitrine(@NonNull ArrayList<Offer> vitrine) {
        // Showcase offers use FeaturedCarouselAdapter, and so does preencherCardapio. Each keeps
        // its own field, list and click route.
        if (vitrine.size() > 0 && destaqueCarrosselVitrine != null) {
            destaqueCarrosselVitrine.setVisibility(View.VISIBLE);
            recyclerViewVitrine.addOnItemTouchListener(new ListenerBanner(requireContext(), (view, position) -> clickVitrine(vitrine, view, position)));
            recyclerViewVitrine.setItemAnimator(configuraAnimacaoDoItemRecyclerView());
            vitrineAdapter = new FeaturedCarouselAdapter(getContext(), vitrine);
            recyclerViewVitrine.setAdapter(vitrineAdapter);
        }
    }

    public void preencherCardapio(@NonNull ArrayList<Offer> ofertas) {
        // Cardápio offers get the same adapter type as the showcase but tap into clickCardapio.
        if (ofertas.size() > 0 && destaqueCarrosselCardapio != null) {
            destaqueCarrosselCardapio.setVisibility(View.VISIBLE);
            recyclerViewCardapio.addOnItemTouchListener(new ListenerBanner(getContext(), (view, position) -> clickCardapio(ofertas, view, position)));
            recyclerViewCardapio.setItemAnimator(configuraAnimacaoDoItemRecyclerView());
            cardapioAdapter = new FeaturedCarouselAdapter(getContext(), ofertas);
            recyclerViewCardapio.setAdapter(cardapioAdapter);
        }
    }

    public void preencherBanners(@NonNull ArrayList<BannerItem> banners) {
        // The caller only passes a non-empty list, but the size check here also guards direct
        // calls.
        if (banners.size() > 0) {
            // Horizontal and not reversed, so position 0 is the leftmost banner.
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerViewBanner.setLayoutManager(layoutManager);
            recyclerViewBanner.setVisibility(View.VISIBLE);
            recyclerViewBanner.addOnItemTouchListener(new ListenerBanner(getContext(), (view, position) -> clickBanner(banners, view, position)));
            recyclerViewBanner.setItemAnimator(configuraAnimacaoDoItemRecyclerView());
            // The adapter gets the same 9/16 height that onCreateView gave the container, computed
            // from the resources' display width.
            bannerAdapter = new BannerAdapter2(getContext(), banners, Math.round(getResources().getDisplayMetrics().widthPixels * PROPORCAO_BANNER));
            recyclerViewBanner.setAdapter(bannerAdapter);

            // A single banner gets no scroll listener and no snapping, since there is nothing to
            // page to.
            if (banners.size() > 1) {
                recyclerViewBanner.addOnScrollListener(new BannerScrollListener());
                // PagerSnapHelper.attachToRecyclerView throws IllegalStateException if an
                // OnFlingListener is already set. Clearing it first lets the helper install its
                // own.
                recyclerViewBanner.setOnFlingListener(null);
                PagerSnapHelper snapHelper = new PagerSnapHelper();
                // Snapping makes each fling settle on exactly one banner, like a pager.
                snapHelper.attachToRecyclerView(recyclerViewBanner);
            }
            recyclerViewBanner.setBackgroundColor(getResources().getColor(R.color.destaque_celula_fundo));
        }
    }

    private void bannerComScrollAutomatico(final LinearLayoutManager layoutManagerBanner) {
        // Scroll automático
        final Timer timer = new Timer();
        // No initial delay, then a run every 3000 ms. Each run moves to the banner after the last
        // fully visible one, or back to 0 after the last. With 3 banners, showing 1 leads to 2,
        // and showing 2 fails 2 < 2 and wraps to 0.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                int ultimaPosicao = 0;
                View ultimaViewCompletamenteVisivel = layoutManagerBanner.findViewByPosition(layoutManagerBanner.findLastCompletelyVisibleItemPosition());
                // If no view is fully visible, for example mid-scroll, the position is taken as
                // -1, and the next target becomes -1 + 1 = 0.
                if(ultimaViewCompletamenteVisivel == null) {
                    ultimaPosicao = -1;
                } else {
                    ultimaPosicao = layoutManagerBanner.getPosition(ultimaViewCompletamenteVisivel);
                }
                // This reads bannerAdapter, so preencherBanners must have run before the timer's
                // first run.
                if(ultimaPosicao < bannerAdapter.getItemCount() - 1) {
                    // The position is read a second time, so the target is based on the most
                    // recent layout state.
                    View ultimaViewCompletamenteVisivel2 = layoutManagerBanner.findViewByPosition(layoutManagerBanner.findLastCompletelyVisibleItemPosition());
                    ultimaPosicao = 0;
                    if(ultimaViewCompletamenteVisivel2 == null) {
                        ultimaPosicao = -1;
                    } else {
                        ultimaPosicao = layoutManagerBanner.getPosition(ultimaViewCompletamenteVisivel2);
                    }

                    layoutManagerBanner.smoothScrollToPosition(recyclerViewBanner, null, ultimaPosicao + 1);
                } else {
                    layoutManagerBanner.smoothScrollToPosition(recyclerViewBanner, null, 0);
                }
            }
        }, 0, 3000);
    }

    public RecyclerView.ItemAnimator configuraAnimacaoDoItemRecyclerView() {
        // A new animator is made on each call, so no two lists share one. Add and remove
        // animations take 1000 ms, and change and move durations keep the DefaultItemAnimator
        // defaults.
        RecyclerView.ItemAnimator animator = new androidx.recyclerview.widget.DefaultItemAnimator();
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);

        return animator;
    }

    @NonNull
    public ArrayList<BannerItem> filtrarListaDeBanners (@NonNull ArrayList<BannerItem> listaDeBanners) {
        // Builds a new list, so the input is not modified and banner order is kept.
        ArrayList<BannerItem> filtroBanners = new ArrayList<>();

        for (int i = 0; i < listaDeBanners.size(); i++) {
            BannerItem item = listaDeBanners.get(i);
            // Known non-coupon types pass unconditionally, coupons pass only if
            // confereBannerDoTipoCupom allows them, and any unknown type is dropped. For example,
            // [promo, cupom, video] becomes [promo] when the coupon is rejected.
            switch (item.type) {
                case TIPO_BANNER_BANNER:
                case TIPO_BANNER_EVENTO:
                case TIPO_BANNER_SITE:
                case TIPO_BANNER_FILME:
                case TIPO_BANNER_PROMOCAO:
                case TIPO_BANNER_ESPETACULO:
                    filtroBanners.add(item);

                    break;

                case TIPO_BANNER_CUPOM:
                    if (confereBannerDoTipoCupom(item)) {
                        filtroBanners.add(item);
                    }
                    break;

                default:
                    break;
            }
        }

        return filtroBanners;
    }

    public boolean confereBannerDoTipoCupom(@NonNull BannerItem item) {
        // A coupon banner's item must be a Coupon. Any other Parcelable makes this cast throw
        // ClassCastException.
        Coupon cupom = (Coupon)item.item;
        // A loyalty coupon ("fidelidade") needs both a loyalty program and loyalty coupons
        // enabled. Any other coupon needs only isCouponEnabled. For example, a loyalty coupon with
        // the program present but loyalty coupons disabled is rejected.
        if ((cupom.tipo.equals("fidelidade") && RalratroPlazaApplication.hasLoyaltyProgram() &&
                RalratroPlazaApplication.isLoyaltyCouponEnabled()) || (RalratroPlazaApplication.isCouponEnabled() && !cupom.tipo.equals("fidelidade"))) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean shoppingTemFidelidade() {
        try {
            // Reads the application's manifest metadata through the package manager. GET_META_DATA
            // is needed for metaData to be filled in.
            ApplicationInfo ai = RalratroPlazaApplication.appContext.getPackageManager().getApplicationInfo(requireContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Missing keys default to false, so a manifest without POSSUI_FIDELIDADE reports no
            // loyalty program.
            return bundle.getBoolean("POSSUI_FIDELIDADE", false);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, the trace is printed and the method falls through to
            // false.
            e.printStackTrace();
        }
        return false;
    }

    private void clickPromo(ArrayList<Promotion> lista, View view, int position) {
        // The position comes from ListenerBanner on the list's RecyclerView and indexes the list
        // captured in preencherPromos. The tapped view is not used. false marks this as a carousel
        // tap.
        Promotion item = lista.get(position);
        irParaPromoSelecionada(item, false);
    }

    private void clickEvento(ArrayList<Event> lista, View view, int position) {
        // Indexes the list captured in preencherEventos, and false logs the tap as "ver_item".
        Event item = lista.get(position);
        irParaEventoSelecionado(item, false);
    }

    private void clickCupom(ArrayList<Coupon> lista, View view, int position) {
        // Indexes the list captured in preencherCupons. Coupons tapped here skip the banner coupon
        // filter.
        Coupon item = lista.get(position);
        irParaCupomSelecionado(item, false);
    }

    private void clickFilme(ArrayList<Movie> lista, View view, int position) {
        // Indexes the list captured in preencherFilmes and opens the film as a carousel item.
        Movie item = lista.get(position);
        irParaFilmeSelecionado(item, false);
    }

    private void clickEspetaculo(ArrayList<Espetaculo> lista, View view, int position) {
        // Indexes the list captured in preencherEspetaculos and opens the espetaculo as a carousel
        // item.
        Espetaculo item = lista.get(position);
        irParaEspetaculoSelecionado(item, false);
    }

    private void clickNoticia(ArrayList<News> lista, View view, int position) {
        // Indexes the list captured in preencherNoticias and opens the news item as a carousel
        // item.
        News item = lista.get(position);
        irParaNoticiaSelecionada(item, false);
    }

    private void clickVitrine(ArrayList<Offer> lista, View view, int position) {
        // Indexes the list captured in preencherVitrine and opens the offer's photo gallery.
        Offer item = lista.get(position);
        irParaItemVitrineSelecionado(item, false);
    }

    private void clickCardapio(ArrayList<Offer> lista, View view, int position) {
        // Indexes the list captured in preencherCardapio and opens the offer through the cardápio
        // route.
        Offer item = lista.get(position);
        irParaItemCardapioSelecionado(item, false);
    }

    /*
     * Static entry points of the click listeners in the destaques package (one per list), which
     * take the fragment and the list they were built with.
     */
    @SuppressWarnings("unchecked")
    public static void onPromoItemClick(DestaquesDinamicaFragment fragment, ArrayList lista, View view, int position) {
        // The raw list is cast without a check. The element type is only verified when the irPara
        // method casts the picked element.
        fragment.clickPromo((ArrayList<Promotion>) lista, view, position);
    }

    @SuppressWarnings("unchecked")
    public static void onEventoItemClick(DestaquesDinamicaFragment fragment, ArrayList lista, View view, int position) {
        fragment.clickEvento((ArrayList<Event>) lista, view, position);
    }

    @SuppressWarnings("unchecked")
    public static void onCupomItemClick(DestaquesDinamicaFragment fragment, ArrayList lista, View view, int position) {
        fragment.clickCupom((ArrayList<Coupon>) lista, view, position);
    }

    @SuppressWarnings("unchecked")
    public static void onFilmeItemClick(DestaquesDinamicaFragment fragment, ArrayList lista, View view, int position) {
        fragment.clickFilme((ArrayList<Movie>) lista, view, position);
    }

    @SuppressWarnings("unchecked")
    public static void onNoticiaItemClick(DestaquesDinamicaFragment fragment, ArrayList lista, View view, int position) {
        fragment.clickNoticia((ArrayList<News>) lista, view, position);
    }

    @SuppressWarnings("unchecked")
    public static void onVitrineItemClick(DestaquesDinamicaFragment fragment, ArrayList lista, View view, int position) {
        fragment.clickVitrine((ArrayList<Offer>) lista, view, position);
    }

    @SuppressWarnings("unchecked")
    public static void onCardapioItemClick(DestaquesDinamicaFragment fragment, ArrayList lista, View view, int position) {
        fragment.clickCardapio((ArrayList<Offer>) lista, view, position);
    }

    @SuppressWarnings("unchecked")
    public static void onBannerItemClick(DestaquesDinamicaFragment fragment, ArrayList lista, View view, int position) {
        fragment.clickBanner((ArrayList<BannerItem>) lista, view, position);
    }

    private void clickBanner(ArrayList<BannerItem> lista, View v, int position) {

        // The list here is the filtered one that preencherBanners received, so its types are
        // limited to those filtrarListaDeBanners keeps.
        String tipoBanner = lista.get(position).type;
        Parcelable itemBanner = lista.get(position).item;

        // A plain banner does nothing on tap. Every other type sets isBanner to true, so the event
        // is logged as "abrir_banner".
        switch (tipoBanner) {
            case TIPO_BANNER_BANNER:
                break;

            case TIPO_BANNER_PROMOCAO:
                irParaPromoSelecionada(itemBanner, true);
                break;

            case TIPO_BANNER_EVENTO:
                irParaEventoSelecionado(itemBanner, true);
                break;

            case TIPO_BANNER_CUPOM:
                irParaCupomSelecionado(itemBanner, true);
                break;

            case TIPO_BANNER_FILME:
                irParaFilmeSelecionado(itemBanner, true);
                break;

            case TIPO_BANNER_SITE:
                // Site banners pass the whole BannerItem, because irParaSiteSelecionado needs its
                // url, linkType and id rather than the inner item.
                irParaSiteSelecionado(lista.get(position), true);
                break;

            case TIPO_BANNER_ESPETACULO:
                irParaEspetaculoSelecionado(itemBanner, true);
                break;
        }
    }

    public void irParaPromoSelecionada(Object objeto, Boolean isBanner) {
        // The Object parameter lets both carousel taps and banner Parcelables come here. A
        // non-Promotion throws ClassCastException at this cast.
        Promotion promo = (Promotion) objeto;

        Bundle bundle = new Bundle();
        // Every irPara method logs the same three-field shape: the start screen as category, a
        // per-type label, and the item's id or name.
        bundle.putString("categoria", truncarFirebase(this.getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(this.getString(R.string.ga_promocao)));
        bundle.putString("item_id", truncarFirebase(String.valueOf(promo.id)));
        if (isBanner) {
            getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
        } else {
            getmFirebaseAnalytics().logEvent("ver_item", bundle);
        }

        // The checkout path runs only when CheckoutHelper reports it is available and the
        // promotion is marked easyPromo. Otherwise the plain promotion screen opens.
        if (CheckoutHelper.isAvailable() && promo.easyPromo) {
            SharedPreferences sharedPreferences = requireContext().getSharedPreferences("cliente", Context.MODE_PRIVATE);
            // The client record is stored as JSON text under "cliente_objeto".
            String clienteJson = sharedPreferences.getString("cliente_objeto", "");
            JSONObject cliente;
            try {
                // When nothing is stored or the text is not valid JSON, parsing throws and an
                // empty object is used instead, so the steps below still run.
                cliente = new JSONObject(clienteJson);
            } catch (JSONException e) {
                cliente = new JSONObject();
            }
            Context contexto = requireContext();
            JSONObject dadosCheckout = promo.source;
            String identificador = AccountPrefs.getCookie(requireContext());
            // The CPF stays empty unless the stored client has a non-null "cpf" value. A read
            // failure also leaves it empty.
            String cpf = "";
            try {
                if (!cliente.isNull("cpf")) {
                    cpf = cliente.getString("cpf");
                }
            } catch (JSONException e) {
            }
            // The checkout intent is built from the promotion's source JSON, the account cookie
            // and the CPF.
            Intent abrirCheckout = CheckoutHelper.buildIntent(contexto,
                    dadosCheckout,
                    identificador,
                    cpf);
            // Request code 1 identifies this checkout launch in any activity result delivered to
            // the fragment.
            startActivityForResult(abrirCheckout, 1);
        } else {
            // The intent targets the runtime class of whatever screenFactory creates for
            // PromocaoActivity, so the factory decides which screen actually opens.
            Intent intent = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(PromocaoActivity.class).getClass());
            intent.putExtra("promocao", promo);
            startActivity(intent);
        }
    }

    public void irParaEventoSelecionado(Object objeto, Boolean isBanner) {
        // Banner and carousel taps both land here. Only the logged event name differs between
        // them.
        Event evento = (Event) objeto;

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(this.getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(this.getString(R.string.ga_evento)));
        bundle.putString("item_id", truncarFirebase(String.valueOf(evento.id)));
        if (isBanner) {
            getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
        } else {
            getmFirebaseAnalytics().logEvent("ver_item", bundle);
        }

        // The factory-chosen screen for EventoActivity receives the Event under the "evento"
        // extra.
        Intent intent = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(EventoActivity.class).getClass());
        intent.putExtra("evento", evento);
        startActivity(intent);
    }

    public void irParaCupomSelecionado(Object objeto, Boolean isBanner) {
        // Coupons from banners arrive here already accepted by confereBannerDoTipoCupom. Carousel
        // coupons arrive unfiltered.
        Coupon cupom = (Coupon) objeto;

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(this.getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(this.getString(R.string.ga_cupom)));
        bundle.putString("item_id", truncarFirebase(String.valueOf(cupom.id)));
        if (isBanner) {
            getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
        } else {
            getmFirebaseAnalytics().logEvent("ver_item", bundle);
        }

        // The factory-chosen screen for VerCupomActivity receives the coupon under "cupom".
        Intent intent = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(VerCupomActivity.class).getClass());
        intent.putExtra("cupom", cupom);
        startActivity(intent);
    }

    public void irParaFilmeSelecionado(Object objeto, Boolean isBanner) {
        Movie filme = (Movie) objeto;

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(this.getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(this.getString(R.string.ga_filme)));
        // Films are logged by name under "item_nome" rather than by id.
        bundle.putString("item_nome", truncarFirebase(filme.nome));
        if (isBanner) {
            getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
        } else {
            getmFirebaseAnalytics().logEvent("ver_item", bundle);
        }

        Intent intent = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(FilmeActivity.class).getClass());
        intent.putExtra("filme", filme);
        startActivity(intent);
    }

    public void irParaEspetaculoSelecionado(Object objeto, Boolean isBanner) {
        Espetaculo espetaculo = (Espetaculo) objeto;

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(this.getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(this.getString(R.string.ga_espetaculo)));
        // The espetaculo is logged by its name under "item_nome".
        bundle.putString("item_nome", truncarFirebase(espetaculo.name));
        if (isBanner) {
            getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
        } else {
            getmFirebaseAnalytics().logEvent("ver_item", bundle);
        }

        Intent intent = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(EspetaculoActivity.class).getClass());
        intent.putExtra("espetaculo", espetaculo);
        startActivity(intent);
    }

    public void irParaNoticiaSelecionada(Object objeto, Boolean isBanner) {
        News noticia = (News) objeto;

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(this.getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(this.getString(R.string.ga_noticia)));
        // News is logged by its title under "item_nome".
        bundle.putString("item_nome", truncarFirebase(noticia.titulo));
        if (isBanner) {
            getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
        } else {
            getmFirebaseAnalytics().logEvent("ver_item", bundle);
        }

        Intent intent = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(NoticiaActivity.class).getClass());
        intent.putExtra("noticia", noticia);
        startActivity(intent);
    }

    public void irParaItemVitrineSelecionado(Object objeto, Boolean isBanner) {
        Offer oferta = (Offer) objeto;

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(this.getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(this.getString(R.string.ga_oferta)));
        // Offers are logged by id under the offer label, the same as in
        // irParaItemCardapioSelecionado.
        bundle.putString("item_id", truncarFirebase(String.valueOf(oferta.id)));
        if (isBanner) {
            getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
        } else {
            getmFirebaseAnalytics().logEvent("ver_item", bundle);
        }

        Intent intent = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(GaleriaFotosOfertaActivity.class).getClass());
        intent.putExtra("oferta", oferta);
        // The extras tell the gallery screen that the offer came from the showcase and not from
        // the offers list.
        intent.putExtra("veioDaListaOfertas", false);
        intent.putExtra("Vitrine", true);
        startActivity(intent);
    }

    public void irParaItemCardapioSelecionado(Object objeto, Boolean isBanner) {
        Offer oferta = (Offer) objeto;

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(this.getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(this.getString(R.string.ga_oferta)));
        // Cardápio offers log the same fields and labels as showcase offers, so the two cannot be
        // told apart in analytics.
        bundle.putString("item_id", truncarFirebase(String.valueOf(oferta.id)));
        if (isBanner) {
            getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
        } else {
            getmFirebaseAnalytics().logEvent("ver_item", bundle);
        }

        // Opens the same gallery with the same extras as irParaItemVitrineSelecionado, "Vitrine"
        // included.
        Intent intent = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(GaleriaFotosOfertaActivity.class).getClass());
        intent.putExtra("oferta", oferta);
        intent.putExtra("veioDaListaOfertas", false);
        intent.putExtra("Vitrine", true);
        startActivity(intent);
    }

    public void irParaSiteSelecionado(@NonNull BannerItem banner, Boolean isBanner) {
        // linkType picks how the url opens. Only the exact value "browser" goes to the external
        // browser.
        String tipo = banner.linkType;
        String url = banner.url;

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(this.getString(R.string.ga_tela_inicial)));
        bundle.putString("item_tipo", truncarFirebase(this.getString(R.string.ga_site)));
        bundle.putString("item_id", truncarFirebase(String.valueOf(banner.id)));
        bundle.putString("url", truncarFirebase(banner.url));
        // The "mini_browser" field records the "não" label for the external browser and the "sim"
        // label for abrirUrl.
        if (tipo.equals("browser")) {
            bundle.putString("mini_browser", truncarFirebase(this.getString(R.string.ga_sucesso_nao)));
            abrirUrlNavegador(url);
        } else {
            bundle.putString("mini_browser", truncarFirebase(this.getString(R.string.ga_sucesso_sim)));
            abrirUrl(url);
        }
        // The event is logged after the url is opened and is always "abrir_banner", whatever
        // isBanner says.
        getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
    }
}
