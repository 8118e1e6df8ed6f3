/*
 * Shows the home-screen highlights: a carousel of banners plus one featured card, both filled from
 * a single HighlightsRequest. onCreate starts the request and shows a blocking progress dialog;
 * the success callback walks the result map, filters the "banners" list into a horizontal
 * RecyclerView and passes the "destaque" entry to one of the preencher* renderers chosen by its
 * runtime type. The callbacks use the view fields assigned in onCreateView, so they rely on the
 * response arriving after the layout is inflated. A tap on a banner or on the card logs an
 * analytics event and opens a detail activity resolved through screenFactory; for checkout-enabled
 * promotions it opens a checkout intent instead.
 */
package br.com.ralratro.mobitsplaza.app;

import app.api.request.ApiTask;
import app.api.request.RequestListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.home.showcase.BannerAdapter2;

import br.com.ralratro.mobitsplaza.EspetaculoActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RalratroPlazaFragment;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Coupon;
import app.model2.Espetaculo;
import app.model2.Event;
import app.model2.Movie;
import app.model2.Promotion;

import app.navigation.AccountPrefs;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import promotions.HighlightsRequest;

import app.home.showcase.BannerItem;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.home.showcase.BannerScrollListener;
import app.home.showcase.ListenerBanner;

import app.checkout.CheckoutHelper;

import app.util.DateFormatter;

public class DestaquesEstaticaFragment extends RalratroPlazaFragment implements RequestListener {

  /**
   * These banner type strings are compared with BannerItem.type in filtrarListaDeBanners and
   * handleBannerClick; filtrarListaDeBanners drops any banner whose type matches none of them.
   */
  private final String TIPO_BANNER_CUPOM = "cupom";
  private final String TIPO_BANNER_ESPETACULO = "espetaculo";
  private final String TIPO_BANNER_EVENTO = "evento";
  private final String TIPO_BANNER_FILME = "filme";
  private final String TIPO_BANNER_PROMOCAO = "promo";
  private final String TIPO_BANNER_SITE = "site";
  /**
   * The empty type passes the filter but has no case in handleBannerClick, so tapping such a
   * banner opens nothing.
   */
  private final String TIPO_BANNER_BANNER = "";

  /**
   * Keys of the map returned by HighlightsRequest; any other key in the result is ignored.
   */
  private final String TIPO_DESTAQUE_BANNERS = "banners";
  private final String TIPO_DESTAQUE_DESTAQUES = "destaque";

  // Estática
  private View view;
  /**
   * Created in baixarDestaques and dismissed by either request callback or by onDestroy, whichever
   * runs first.
   */
  public ProgressDialog carregando;
  private ImageView destaqueFotoPadrao;
  /**
   * Fraction of the display height given to the banner area and the default photo, e.g. a 2000 px
   * tall display gives 0.4 × 2000 = 800 px.
   */
  public double porcentagemDaTela = 0.4;

  // Banner
  private View destaqueViewBanner;
  private BannerAdapter2 bannerAdapter;
  private RecyclerView recyclerViewBanner;
  private LinearLayoutManager layoutManager;

  // Destaque
  private ConstraintLayout destaqueView;
  private ImageView imagem;
  private ImageView placeholder;
  private TextView sobretitulo;
  private TextView titulo;

  /**
   * Kept so onDestroy can cancel an unfinished request.
   */
  public HighlightsRequest conexao;

  /**
   * Called from the card's click listener: logs a ver_item event with the coupon id, then
   * delegates with isBanner false, so the navigation method also logs under the ver_item name.
   */
  public void abrirDestaqueCupom(Coupon cupom) {
    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
    bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cupom)));
    bundle.putString("item_id", truncarFirebase(String.valueOf(cupom.id)));
    getmFirebaseAnalytics().logEvent("ver_item", bundle);

    irParaCupomSelecionado(cupom, false);
  }

  /**
   * Shows are identified in analytics by name (item_nome) rather than by id.
   */
  public void abrirDestaqueEspetaculo(Espetaculo espetaculo) {
    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
    bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_espetaculo)));
    bundle.putString("item_nome", truncarFirebase(espetaculo.name));
    getmFirebaseAnalytics().logEvent("ver_item", bundle);

    irParaEspetaculoSelecionado(espetaculo, false);
  }

  public void abrirDestaqueEvento(Event evento) {
    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
    bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_evento)));
    bundle.putString("item_id", truncarFirebase(String.valueOf(evento.id)));
    getmFirebaseAnalytics().logEvent("ver_item", bundle);

    irParaEventoSelecionado(evento, false);
  }

  /**
   * Movies, like shows, are logged by name instead of id.
   */
  public void abrirDestaqueFilme(Movie filme) {
    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
    bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_filme)));
    bundle.putString("item_nome", truncarFirebase(filme.nome));
    getmFirebaseAnalytics().logEvent("ver_item", bundle);

    irParaFilmeSelecionado(filme, false);
  }

  public void abrirDestaquePromocao(Promotion promocao) {
    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
    bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_promocao)));
    bundle.putString("item_id", truncarFirebase(String.valueOf(promocao.id)));
    getmFirebaseAnalytics().logEvent("ver_item", bundle);

    irParaPromoSelecionada(promocao, false);
  }

  /**
   * Sends the stored session cookie with the request, then shows an indeterminate,
   * non-cancelable-by-design progress dialog until a callback dismisses it.
   */
  public void baixarDestaques() {
    this.conexao = new HighlightsRequest(this, AccountPrefs.getCookie(requireContext()));
    this.conexao.start();

    this.carregando = ProgressDialog.show(getContext(), null, getString(R.string.carregando), true);
  }

  /**
   * On failure only the dialog is closed; the default photo stays visible and no banner or card is
   * filled.
   */
  @Override
  public void conexaoRetornouComErro(ApiTask task) {
    if (this.carregando.isShowing()) {
      this.carregando.dismiss();
    }
  }

  /**
   * Dismisses the dialog, then handles each entry of the result map independently, so banners and
   * the card can both appear from one response.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void conexaoRetornouComSucesso(ApiTask task) {
    if (this.carregando.isShowing()) {
      this.carregando.dismiss();
    }
    if (task instanceof HighlightsRequest) {
      // Unchecked cast: the request's result is expected to be a map from the keys above to a
      // banner list or a single item.
      HashMap<String, Object> result = (HashMap<String, Object>) task.getResult();
      Set<Map.Entry<String, Object>> resultSet = result.entrySet();
      for (Map.Entry<String, Object> element : resultSet) {

        // The default photo is hidden only if at least one banner survives filtering; an empty or
        // fully filtered list leaves the photo in place.
        if (element.getKey().equals(TIPO_DESTAQUE_BANNERS)) {
          ArrayList<BannerItem> listaBanners = filtrarListaDeBanners((ArrayList<BannerItem>)element.getValue());
          if (!listaBanners.isEmpty()) {
            preencherBanners(listaBanners);
            destaqueFotoPadrao.setVisibility(View.INVISIBLE);
          }
        }

        if (element.getKey().equals(TIPO_DESTAQUE_DESTAQUES)) {
          // The value is passed as a plain Object; preencherDestaque picks the renderer from its
          // class.
          exibirDestaque(view, element.getValue());
        }

      }
    }
  }

  /**
   * Loyalty coupons ("fidelidade") are shown only when the app has a loyalty program and loyalty
   * coupons are enabled; any other coupon type needs the general coupon feature. E.g. a
   * "fidelidade" coupon with no loyalty program returns false even if coupons are enabled.
   */
  public boolean confereBannerDoTipoCupom(BannerItem banner) {
    boolean conferirCupom = false;
    Coupon cupom = (Coupon)banner.item;

    if ((cupom.tipo.equals("fidelidade")) && (RalratroPlazaApplication.hasLoyaltyProgram()) && (RalratroPlazaApplication.isLoyaltyCouponEnabled())) {
      conferirCupom = true;
    } else if ((RalratroPlazaApplication.isCouponEnabled()) && (!cupom.tipo.equals("fidelidade"))) {
      conferirCupom = true;
    }
    return conferirCupom;
  }

  /**
   * Items fade in and out over 1000 ms when added to or removed from the carousel.
   */
  public RecyclerView.ItemAnimator configuraAnimacaoDoItemRecyclerView() {
    RecyclerView.ItemAnimator animacao = new DefaultItemAnimator();
    animacao.setAddDuration(1000);
    animacao.setRemoveDuration(1000);
    return animacao;
  }

  /**
   * Binds the card's views into fields shared by the preencher* methods, starts the fade-in and
   * hides the card; the renderer makes it visible again, so an item of an unknown class leaves the
   * card hidden.
   */
  public void exibirDestaque(View view, Object show) {

    Animation carregaAnimacao = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in);

    // Inicializa Imagens
    imagem = view.findViewById(R.id.destaque_imagem);
    placeholder = view.findViewById(R.id.destaque_placeholder);

    // Inicializa Textos
    sobretitulo = view.findViewById(R.id.destaque_sobretitulo);
    titulo = view.findViewById(R.id.destaque_titulo);

    // Esconde Destaque
    destaqueView = view.findViewById(R.id.destaque);
    destaqueView.startAnimation(carregaAnimacao);
    destaqueView.setVisibility(View.GONE);

    preencherDestaque(show);
  }

  /**
   * Keeps banners in their original order. Known types pass, coupons pass only if
   * confereBannerDoTipoCupom allows them, and unknown types are dropped, e.g. [filme,
   * cupom(fidelidade, no loyalty), "x"] becomes [filme].
   */
  public ArrayList filtrarListaDeBanners(ArrayList<BannerItem> listaDeBanners) {
    ArrayList<BannerItem> listaFiltrada = new ArrayList<BannerItem>();

    for (int i = 0; i < listaDeBanners.size(); i++) {
      BannerItem banner = (BannerItem)listaDeBanners.get(i);

      switch (banner.type) {
      case TIPO_BANNER_BANNER:
      case TIPO_BANNER_ESPETACULO:
      case TIPO_BANNER_EVENTO:
      case TIPO_BANNER_FILME:
      case TIPO_BANNER_PROMOCAO:
      case TIPO_BANNER_SITE:
        listaFiltrada.add(banner);
        break;
      case TIPO_BANNER_CUPOM:
        if (confereBannerDoTipoCupom(banner)) {
          listaFiltrada.add(banner);
        }
        break;
      }
    }

    return listaFiltrada;
  }

  /**
   * Site banners get the whole BannerItem because navigation needs its url and linkType; every
   * other type passes only the Parcelable item, which the irPara* method casts to its model class.
   */
  private void handleBannerClick(ArrayList bannerList, View view, int position) {
    String bannerType = ((BannerItem)bannerList.get(position)).type;
    Parcelable item = ((BannerItem)bannerList.get(position)).item;

    switch (bannerType) {
    case TIPO_BANNER_EVENTO:
      irParaEventoSelecionado(item, true);
      break;
    case TIPO_BANNER_SITE:
      irParaSiteSelecionado((BannerItem)bannerList.get(position), true);
      break;
    case TIPO_BANNER_CUPOM:
      irParaCupomSelecionado(item, true);
      break;
    case TIPO_BANNER_FILME:
      irParaFilmeSelecionado(item, true);
      break;
    case TIPO_BANNER_PROMOCAO:
      irParaPromoSelecionada(item, true);
      break;
    case TIPO_BANNER_ESPETACULO:
      irParaEspetaculoSelecionado(item, true);
      break;
    }
  }

  /**
   * Factory with no arguments; the fragment reads no creation arguments.
   */
  public static DestaquesEstaticaFragment newInstance() {
    return new DestaquesEstaticaFragment();
  }

  /**
   * The item's image path is relative: it is appended to the base_url string resource, and Picasso
   * shows the given placeholder drawable while loading into the card image.
   */
  private void preencheImagemDestaque(String URLDestaque, int imagemPlaceholder) {

    String urlBase = getResources().getString(R.string.base_url);

    RequestCreator requisicaoDeImagem = Picasso.get().load(urlBase + URLDestaque);
    requisicaoDeImagem.placeholder(imagemPlaceholder);
    requisicaoDeImagem.into(imagem, null);

  }

  /**
   * Each card renderer follows the same steps: type-specific placeholder, header and title
   * (limited to two lines), show the card, load the image only when a URL exists, and install the
   * click listener.
   */
  private void preencherCupom(Coupon cupom) {
    // placeholder foto
    placeholder.setImageResource(R.drawable.destaques_estatica_carrossel_placeholder_cupom);

    // Títulos
    sobretitulo.setText(R.string.destaques_estatica_cabecalho_cupom);
    titulo.setText(cupom.title);
    titulo.setMaxLines(2);

    // preenche a Destaque
    destaqueView.setVisibility(View.VISIBLE);

    // Foto Destaque
    if (cupom.imageUrl.length() > 0) {
      // An empty URL skips the load, leaving only the placeholder view showing.
      preencheImagemDestaque(cupom.imageUrl, R.drawable.destaques_estatica_carrossel_placeholder_cupom);
    }

    // The listener captures this coupon; a later call replaces it, so the card always opens the
    // last item rendered.
    destaqueView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        abrirDestaqueCupom(cupom);
      }
    });
  }

  /**
   * Exactly one renderer runs per call, matched in the order Event, Movie, Promotion, Espetaculo,
   * Coupon.
   */
  private void preencherDestaque(Object show) {
    if (show instanceof Event) {
      preencherEvento((Event)show);
    } else if (show instanceof Movie) {
      preencherFilme((Movie)show);
    } else if (show instanceof Promotion) {
      preencherPromocao((Promotion)show);
    } else if (show instanceof Espetaculo) {
      preencherEspetaculo((Espetaculo)show);
    } else if (show instanceof Coupon) {
      preencherCupom((Coupon)show);
    }
  }

  private void preencherEspetaculo(Espetaculo espetaculo) {
    // placeholder foto
    placeholder.setImageResource(R.drawable.destaques_estatica_carrossel_placeholder_espetaculo);

    // Títulos
    sobretitulo.setText(R.string.destaques_estatica_cabecalho_espetaculo);
    titulo.setText(espetaculo.name);
    titulo.setMaxLines(2);

    // preenche a Destaque
    destaqueView.setVisibility(View.VISIBLE);

    // Foto Destaque
    if (espetaculo.imageUrl.length() > 0) {
      preencheImagemDestaque(espetaculo.imageUrl, R.drawable.destaques_estatica_carrossel_placeholder_espetaculo);
    }

    destaqueView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        abrirDestaqueEspetaculo(espetaculo);
      }
    });
  }

  /**
   * The header shows the event dates instead of a fixed label, so it is built inside a try block
   * for date parsing.
   */
  private void preencherEvento(Event evento) {
    // placeholder foto
    placeholder.setImageResource(R.drawable.destaques_estatica_carrossel_placeholder_evento);

    // Títulos
    try {
      // A period of "?" means only the end date is shown; otherwise both dates are formatted into
      // the destaques_periodo_evento string.
      if (evento.getPeriodo().equals("?")) {
        sobretitulo.setText(DateFormatter.format(evento.endDate));
      } else {
        sobretitulo.setText(getContext().getResources().getString(R.string.destaques_periodo_evento,
            DateFormatter.format(evento.startDate), DateFormatter.format(evento.endDate)));
      }
    } catch (ParseException e) {
      // If either date fails to parse, the header falls back to the generic event label, so the
      // card still renders.
      e.printStackTrace();
      sobretitulo.setText(R.string.evento);
    }
    titulo.setText(evento.title);
    titulo.setMaxLines(2);

    // preenche a Destaque
    destaqueView.setVisibility(View.VISIBLE);

    // Foto Destaque
    if (evento.imageUrl.length() > 0) {
      preencheImagemDestaque(evento.imageUrl, R.drawable.destaques_estatica_carrossel_placeholder_evento);
    }

    destaqueView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        abrirDestaqueEvento(evento);
      }
    });
  }

  /**
   * Movie cards use a portrait poster sized 56 × 90 dp rather than the default image size.
   */
  private void preencherFilme(Movie filme) {
    // placeholder foto
    placeholder.setImageResource(R.drawable.destaques_estatica_carrossel_placeholder_filme);

    // Títulos
    sobretitulo.setText(R.string.destaques_estatica_cabecalho_filme);
    titulo.setText(filme.nome);
    titulo.setMaxLines(2);

    // Ajustando para 90dp a Imagem
    int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        90,
        getResources().getDisplayMetrics()
    );
    // Dimensions in dp are converted to pixels for this display, e.g. density 2.0 gives 112 × 180
    // px.
    int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        56,
        getResources().getDisplayMetrics()
    );
    // Both the image and its placeholder get the same size so the placeholder lines up with the
    // poster that replaces it.
    imagem.getLayoutParams().height = height;
    imagem.getLayoutParams().width = width;
    imagem.requestLayout();
    placeholder.getLayoutParams().height = height;
    placeholder.getLayoutParams().width = width;
    placeholder.requestLayout();

    // preenche a Destaque
    destaqueView.setVisibility(View.VISIBLE);

    // Foto Destaque
    if (filme.posterUrl.length() > 0) {
      preencheImagemDestaque(filme.posterUrl, R.drawable.destaques_estatica_carrossel_placeholder_filme);
    }

    destaqueView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        abrirDestaqueFilme(filme);
      }
    });
  }

  private void preencherPromocao(Promotion promocao) {
    // placeholder foto
    placeholder.setImageResource(R.drawable.destaques_estatica_carrossel_placeholder_promo);

    // Títulos
    sobretitulo.setText(R.string.destaques_estatica_cabecalho_promocao);
    titulo.setText(promocao.name);
    titulo.setMaxLines(2);

    // preenche a Destaque
    destaqueView.setVisibility(View.VISIBLE);

    // Foto Destaque
    if (promocao.imageUrl.length() > 0) {
      preencheImagemDestaque(promocao.imageUrl, R.drawable.destaques_estatica_carrossel_placeholder_promo);
    }

    destaqueView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        abrirDestaquePromocao(promocao);
      }
    });
  }

  // FUNÇÕES DE OPERAÇÕES
  private int tamanhoDaTela(Activity activity) {
    // Returns the default display's height in pixels, used to size the banner area.
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getMetrics(displayMetrics);
    return displayMetrics.heightPixels;
  }

  // FUNÇÕES IR PARA
  public void irParaCupomSelecionado(Object coupon, Boolean isBanner) {
    // The isBanner flag only selects the analytics event name (abrir_banner or ver_item);
    // navigation is the same either way.
    Coupon c = (Coupon)coupon;

    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
    bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_cupom)));
    bundle.putString("item_id", truncarFirebase(String.valueOf(c.id)));
    if (isBanner) {
      getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
    } else {
      getmFirebaseAnalytics().logEvent("ver_item", bundle);
    }

    // The target is the runtime class of whatever screenFactory resolves, so a replacement activity
    // registered there is the one started.
    Intent i = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(VerCupomActivity.class).getClass());
    i.putExtra("cupom", c);
    startActivity(i);
  }

  public void irParaEspetaculoSelecionado(Object show, Boolean isBanner) {
    Espetaculo e = (Espetaculo)show;

    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
    bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_espetaculo)));
    bundle.putString("item_nome", truncarFirebase(e.name));
    if (isBanner) {
      getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
    } else {
      getmFirebaseAnalytics().logEvent("ver_item", bundle);
    }

    // The show is sent to the resolved activity under the "espetaculo" extra.
    Intent i = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(EspetaculoActivity.class).getClass());
    i.putExtra("espetaculo", e);
    startActivity(i);
  }

  public void irParaEventoSelecionado(Object event, Boolean isBanner) {
    Event e = (Event)event;

    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
    bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_evento)));
    bundle.putString("item_id", truncarFirebase(String.valueOf(e.id)));
    if (isBanner) {
      getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
    } else {
      getmFirebaseAnalytics().logEvent("ver_item", bundle);
    }

    // The event is sent to the resolved activity under the "evento" extra.
    Intent i = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(EventoActivity.class).getClass());
    i.putExtra("evento", e);
    startActivity(i);
  }

  public void irParaFilmeSelecionado(Object movie, Boolean isBanner) {
    Movie m = (Movie)movie;

    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
    bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_filme)));
    bundle.putString("item_nome", truncarFirebase(m.nome));
    if (isBanner) {
      getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
    } else {
      getmFirebaseAnalytics().logEvent("ver_item", bundle);
    }

    // The movie is sent to the resolved activity under the "filme" extra.
    Intent i = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(FilmeActivity.class).getClass());
    i.putExtra("filme", m);
    startActivity(i);
  }

  public void irParaPromoSelecionada(Object promotion, Boolean isBanner) {
    // CPF stays empty unless a stored client record provides one.
    String cpf = "";
    Promotion p = (Promotion)promotion;

    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
    bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_promocao)));
    bundle.putString("item_id", truncarFirebase(String.valueOf(p.id)));
    if (isBanner) {
      getmFirebaseAnalytics().logEvent("abrir_banner", bundle);
    } else {
      getmFirebaseAnalytics().logEvent("ver_item", bundle);
    }

    // Checkout is used only when the helper reports it is available and the promotion has
    // easyPromo set; otherwise the regular promotion screen opens.
    if (CheckoutHelper.isAvailable() && (p.easyPromo)) {
      SharedPreferences preferences = requireContext().getSharedPreferences("cliente", 0);
      JSONObject clienteObject;
      try {
        // A missing record defaults to "", which fails to parse and falls back to an empty object,
        // so checkout still starts without customer data.
        clienteObject = new JSONObject(preferences.getString("cliente_objeto", ""));
      } catch (JSONException e) {
        clienteObject = new JSONObject();
      }
      Context context = requireContext();
      // The promotion's raw source JSON is passed to checkout as its data.
      JSONObject checkoutData = p.source;
      String cookie = AccountPrefs.getCookie(requireContext());
      try {
        // A missing or JSON-null cpf keeps the empty default.
        if (!clienteObject.isNull("cpf")) {
          cpf = clienteObject.getString("cpf");
        }
      } catch (JSONException e) {
        // CPF inválido: segue vazio
      }
      Intent i = CheckoutHelper.buildIntent(context, checkoutData, cookie, cpf);
      // Started for result with request code 1; the result is not handled in this class.
      startActivityForResult(i, 1);
    } else {
      // The promotion is sent to the resolved activity under the "promocao" extra.
      Intent i = new Intent(getContext(), RalratroPlazaApplication.screenFactory.createActivity(PromocaoActivity.class).getClass());
      i.putExtra("promocao", p);
      startActivity(i);
    }
  }

  public void irParaSiteSelecionado(BannerItem b, Boolean isBanner) {
    // A linkType of "browser" opens the URL in the external browser; any other value uses
    // abrirUrl.
    String tipoLink = b.linkType;
    String url = b.url;

    Bundle bundle = new Bundle();
    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_tela_inicial)));
    bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_site)));
    bundle.putString("item_id", truncarFirebase(String.valueOf(b.id)));
    // The mini_browser field is always logged as the "sim" string, whatever linkType is.
    bundle.putString("mini_browser", truncarFirebase(getString(R.string.sim)));
    bundle.putString("url", truncarFirebase(b.url));
    getmFirebaseAnalytics().logEvent("abrir_banner", bundle);

    if (tipoLink.equals("browser")) {
      abrirUrlNavegador(url);
    } else {
      abrirUrl(url);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The download starts here, before onCreateView has inflated the layout the callbacks fill.
    baixarDestaques();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The root view is kept because the success callback passes it to exibirDestaque to find the
    // card views.
    this.view = inflater.inflate(R.layout.destaques_estatica_fragment, container, false);

    // Inicializa foto padrão e banner
    destaqueFotoPadrao = this.view.findViewById(R.id.destaques_foto_padrao_estatica);
    destaqueViewBanner = this.view.findViewById(R.id.destaques_conteudo_banner_estatica);
    recyclerViewBanner = this.view.findViewById(R.id.destaques_recyclerView_banner);

    return this.view;
  }

  @Override
  public void onDestroy() {
    // Cancelling the request and clearing the reference keeps callbacks from touching this
    // fragment after it is destroyed.
    if (this.conexao != null) {
      this.conexao.cancelRequest();
      this.conexao = null;
    }

    // A dialog still showing is dismissed so it is not left attached to the window.
    if (this.carregando != null && this.carregando.isShowing()) {
      this.carregando.dismiss();
    }

    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Height is the display height times porcentagemDaTela, rounded, e.g. 1920 px × 0.4 = 768 px.
    // The default photo and the banner container get the same height, so replacing one with the
    // other keeps the layout size.
    int altura = (int)Math.round(tamanhoDaTela(requireActivity()) * porcentagemDaTela);
    if (destaqueFotoPadrao != null) {
      destaqueFotoPadrao.getLayoutParams().height = altura;
      destaqueViewBanner.getLayoutParams().height = altura;
    }

    SharedPreferences sharedPreferences = requireContext().getSharedPreferences(getString(R.string.shared_pref_prefix), 0);
  }

  /**
   * Sets up a horizontal, non-reversed carousel. The adapter gets the same screen-based height as
   * the banner container, so each banner fills it.
   */
  public void preencherBanners(ArrayList<BannerItem> banners) {
    int height;

    if (banners.size() > 0) {

      this.layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
      this.recyclerViewBanner.setLayoutManager(this.layoutManager);
      this.recyclerViewBanner.setVisibility(View.VISIBLE);

      // The listener captures the filtered list given to the adapter, so a touched position
      // indexes the same banners that are displayed.
      recyclerViewBanner.addOnItemTouchListener(
          new ListenerBanner(getContext(), (v, position) -> handleBannerClick(banners, v, position)));

      this.recyclerViewBanner.setItemAnimator(configuraAnimacaoDoItemRecyclerView());

      // Mostra banner no container banners
      height = (int)Math.round(tamanhoDaTela(requireActivity()) * porcentagemDaTela);

      bannerAdapter = new BannerAdapter2(requireContext(), banners, height);
      recyclerViewBanner.setAdapter(bannerAdapter);

      // Paging is set up only for two or more banners; a single banner is shown with no scroll
      // listener or snapping.
      if (banners.size() > 1) {
        BannerScrollListener listener = new BannerScrollListener();
        recyclerViewBanner.addOnScrollListener(listener);
        // PagerSnapHelper throws if the RecyclerView already has a fling listener, so any existing
        // one is cleared before attaching.
        recyclerViewBanner.setOnFlingListener(null);
        new PagerSnapHelper().attachToRecyclerView(recyclerViewBanner);
      }

      recyclerViewBanner.setBackgroundColor(getResources().getColor(R.color.destaque_celula_fundo));
    }
  }
}
