/*
 * Shows one store's detail screen, built from the Store2 passed under the "loja" argument.
 * preencherTelaComLoja fills the texts and contact lists and wires the showcase, map, promotion,
 * coupon and favorite buttons. Navigation is handed to the host activity through
 * FuncoesLojaListener, which onAttach requires. Favorites are kept through StoreDao, and after
 * each toggle the whole list is posted with HttpPoster. The promotion button runs a
 * StorePromoRequest behind a cancelable progress dialog, and the RequestListener callbacks close
 * that dialog.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.RequestListener;
import app.api.request.StorePromoRequest;
import app.analytics.Analytics;
import br.com.ralratro.mobitsplaza.db.StoreDao;
import br.com.ralratro.mobitsplaza.db.FavoriteSpot;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.model2.Promotion;
import app.model2.Promotion2;
import app.model2.SpecialContact;
import app.model2.Store2;
import app.navigation.AccountPrefs;
import network.HttpPoster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoSalvarEntidadeException;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class LojaFragment extends RalratroPlazaFragment implements RequestListener {
	/**
	 * Joins segment and floor in preencherSegmentoPiso; segment "Moda" and floor "2" show as "Moda
	 * - 2".
	 */
	private static final String SEPARADOR_PISOS = " - ";

	/**
	 * Host activity, cast in onAttach; every navigation action and the background-return notice go
	 * through it, so it must be set before any click or restart.
	 */
	public FuncoesLojaListener mListener;

	/**
	 * Read from the "loja" argument in onCreate; nearly every fill method dereferences it, so it
	 * must be non-null before onCreateView runs.
	 */
	public Store2 loja;
	private int posicaoNaLista;
	/**
	 * Set from StoreDao in inicializarFavorito; toggleFavorito flips it only after the save or
	 * delete call returns without an exception, and it picks the favorite icon.
	 */
	private boolean ehFavorita;
	/**
	 * Created in inicializarFavorito, which preencherTelaComLoja calls first; toggleFavorito uses
	 * it without a null check.
	 */
	private StoreDao provider;

	/**
	 * Result of the last successful StorePromoRequest, handed to the host by irParaPromocao.
	 */
	private Promotion promocao;

	/**
	 * Created in clickBtPromo; dismissed by either request callback or by onDestroy.
	 */
	private ProgressDialog carregando;
	/**
	 * Pending promotion request; cleared on dialog cancel and in onDestroy so it is cancelled at
	 * most once.
	 */
	private StorePromoRequest conexao;

	public TextView descricaoLoja;
	/**
	 * Kept as fields so resolveDivisorias can see whether any contact item ended up visible.
	 */
	public Button siteLoja;
	public Button emailLoja;
	/**
	 * Stays null when the store has no phones; isVisivel treats null as hidden.
	 */
	public LinearLayout layoutTelefone;
	public LinearLayout layoutWhatsapp;
	public TextView segmentoPisoLoja;
	/**
	 * Built anew by setContatosEspeciaisView on each fill and inserted at the top of the
	 * special-contacts container.
	 */
	public LinearLayout contatosEspeciais;
	/**
	 * Only assigned in exibirRodapeOnyo, so on the inactive-promotion path of a new fragment it is
	 * null and the hide step is skipped.
	 */
	public LinearLayout rodapeOnyoLayout;

	/**
	 * Set in onStop and checked in onStart, so every start after the first stop notifies the host;
	 * only onCreate sets it back to false.
	 */
	private boolean foiParaBackground;

	/**
	 * Stays null when favorites are disabled or the layout has no bt_favoritar_loja view.
	 */
	private ImageView btFavorito;

	/**
	 * Screen name sent to Analytics in onResume, read from resources in onCreate.
	 */
	public String tipo_loja;;

	/**
	 * Navigation callbacks the host must implement; onAttach throws if it does not.
	 */
	public interface FuncoesLojaListener {

		void abrirPromocao(Promotion promocao);

		void abrirPlanta(Store2 loja);

		void voltarDoBackground();

		void atualizarFavoritos();

		void abrirVitrine(Store2 loja);

		void abrirCupons(Store2 loja);
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);

		try {
			mListener = (FuncoesLojaListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " deve implementar FuncoesLojaListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loja = getArguments().getParcelable("loja");
		this.tipo_loja = getString(R.string.ga_loja);
		this.posicaoNaLista = getArguments().getInt("posicao", -1);

		this.foiParaBackground = false;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loja_frag, container, false);
		view = preencherTelaComLoja(view);
		return view;
	}

	@Override
	public void onDestroy() {
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}

		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.trackScreen(getActivity(), this.tipo_loja);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (foiParaBackground)
			mListener.voltarDoBackground();
	}

	@Override
	public void onStop() {
		foiParaBackground = true;
		super.onStop();
	}

	/**
	 * Picks the menu or showcase icon from loja.cardapio; the button is always shown but only
	 * clickable when the store has a showcase.
	 */
	public void inicializarVitrine(View view) {
		ImageView btVitrine = (ImageView) view.findViewById(R.id.bt_ir_vitrine_loja);
		if (loja.cardapio)
			btVitrine.setImageResource(R.drawable.bt_st_cardapio);
		else
			btVitrine.setImageResource(R.drawable.bt_st_vitrine);

		if (loja.hasShowcase)
			btVitrine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View btView) {
					irParaVitrine();
				}
			});
		else
			btVitrine.setEnabled(false);
	}

	/**
	 * Loads loja.imagem, appended to the application base URL, with Picasso; the progress bar is
	 * hidden on success or error, and both an error and an empty path fall back to the default
	 * image.
	 */
	public void inicializarImagem(View view) {
		ImageView imagemLoja = (ImageView) view.findViewById(R.id.imagem_loja);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.imagem_loja_progress);

		if (!TextUtils.isEmpty(loja.imagem)) {
			ImageView imagemFundoLoja = (ImageView) view.findViewById(R.id.imagem_fundo_loja);
			imagemFundoLoja.setImageResource(R.drawable.moldura_fotos);

			final ImageView imagem = imagemLoja;
			Picasso loader = Picasso.get();
			Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + loja.imagem);
			RequestCreator request = loader.load(uri);
			// A transparent placeholder lets the frame background set above show while loading.
			request.placeholder(android.R.color.transparent);
			request.into(imagem, new Callback() {
				@Override
				public void onSuccess() {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onError(Exception e) {
					progress.setVisibility(View.GONE);
					exibirImagemPadrao(imagem, progress);
				}
			});
		} else {
			exibirImagemPadrao(imagemLoja, progress);
		}
	}

	/**
	 * Menu stores get the menu drawable, others the store placeholder; CENTER shows it unscaled,
	 * and the progress bar is hidden here so either caller ends with it gone.
	 */
	public void exibirImagemPadrao(ImageView imageView, ProgressBar progress) {
		if (loja.cardapio)
			imageView.setImageResource(R.drawable.cardapio_padrao_loja);
		else
			imageView.setImageResource(R.drawable.placeholder_imagem_loja);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		progress.setVisibility(View.GONE);
	}

	public void inicializarBotaoCupom(View view) {
		// Resolves the id by name at runtime; getIdentifier returns 0 when the id does not exist,
		// so layouts without bt_ir_cupons skip the coupon button entirely.
		int bt_id = getActivity().getResources().getIdentifier("bt_ir_cupons", "id", getActivity().getPackageName());
		if ((bt_id != 0) && (view.findViewById(bt_id) != null)) {
			ImageView btCupons = (ImageView) view.findViewById(R.id.bt_ir_cupons);

			// With coupons enabled the button is visible but only clickable if the store has
			// coupons; with them disabled it is hidden.
			if (RalratroPlazaApplication.isCouponEnabled()) {
				if (loja.hasCoupon)
					btCupons.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							irParaCupons();
						}
					});
				else
					btCupons.setEnabled(false);
				btCupons.setVisibility(View.VISIBLE);
			} else {
				btCupons.setVisibility(View.GONE);
			}
		}
	}

	public void inicializarBotaoPlanta(View view) {
		ImageView btPlanta = (ImageView) view.findViewById(R.id.bt_ir_planta_loja);
		// Both coordinates must be non-zero; a store at (120, 0) counts as having no map position
		// and the button is disabled.
		if ((loja.posicaoX != 0) && (loja.posicaoY != 0))
			btPlanta.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					irParaPlanta();
				}
			});
		else
			btPlanta.setEnabled(false);
	}

	public void irParaPlanta() {
		mListener.abrirPlanta(loja);
	}

	public void inicializarFavorito(View view) {
		// The DAO is created even when favorites are disabled, so toggleFavorito never sees it
		// null.
		provider = new StoreDao(this.getActivity().getApplicationContext());
		if (RalratroPlazaApplication.isFavoritesEnabled()) {
			try {
				// On a lookup error ehFavorita keeps its previous value, false on a new fragment,
				// and the button is still wired.
				if (provider.findFavorite(this.loja.id) == null)
					ehFavorita = false;
				else
					ehFavorita = true;
			} catch (ErroAoBuscarEntidadeException e) {
				Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_buscar_favorito));
				e.printStackTrace();
			}
			btFavorito = (ImageView) view.findViewById(R.id.bt_favoritar_loja);
			if (btFavorito != null) {
				decideImagemDoBotaoFavorito();
				btFavorito.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleFavorito();
					}
				});
			}
		}
	}

	private void decideImagemDoBotaoFavorito() {
		// Favorite stores show the remove icon, others the add icon.
		if (ehFavorita)
			btFavorito.setImageResource(R.drawable.bt_st_menos_favorito);
		else
			btFavorito.setImageResource(R.drawable.bt_st_favorito);
	}

	public void inicializarBotaoPromo(View view) {
		ImageView btPromocoes = (ImageView) view.findViewById(R.id.bt_ir_promos);
		// Promotions button is only clickable when the store has a promotion; otherwise it is
		// disabled.
		if (loja.hasPromotion)
			btPromocoes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickBtPromo();
				}
			});
		else
			btPromocoes.setEnabled(false);
	}

	/**
	 * Shows a cancelable, indeterminate dialog and starts a StorePromoRequest with the store and
	 * the account cookie; the answer arrives in conexaoRetornouComSucesso or
	 * conexaoRetornouComErro.
	 */
	public void clickBtPromo() {
		carregando = ProgressDialog.show(this.getActivity(), null, getString(R.string.carregando), true);
		carregando.setCancelable(true);
		carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog also drops the request, so no result arrives afterwards.
				if (conexao != null) {
					conexao.cancelRequest();
					conexao = null;
				}
			}
		});

		this.conexao = new StorePromoRequest(this, loja, AccountPrefs.getCookie(getActivity()));
		conexao.start();
	}

	public void irParaPromocao() {
		mListener.abrirPromocao(promocao);
	}

	/**
	 * Removes or adds the store as a favorite depending on ehFavorita. Each branch logs a
	 * "favoritar" analytics event, changes the database, shows a Snackbar, sets the flag and posts
	 * the full list. Errors are only logged, leaving the flag unchanged, and the icon is
	 * recomputed at the end either way.
	 */
	public void toggleFavorito() {
		if (ehFavorita) {
			try {
				Bundle params = new Bundle();
				params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
				params.putString("item_nome", truncarFirebase(this.loja.name));
				params.putString("acao", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				// The event is logged before the database change, so it is recorded even when the
				// removal then fails.
				getmFirebaseAnalytics().logEvent("favoritar", params);

				// The stored entry is looked up by store id, then deleted by its own id.
				FavoriteSpot favorito = provider.findFavorite(this.loja.id);
				provider.removeFavorite(favorito.id);
				Snackbar.make(this.getView(), R.string.loja_nao_favorita, Snackbar.LENGTH_SHORT).show();
				ehFavorita = false;
				List<FavoriteSpot> favoritos = provider.listFavorites();
				sincronizarFavoritos(favoritos);
				// Only the removal path asks the host to refresh its favorites.
				mListener.atualizarFavoritos();
			} catch (ErroAoBuscarEntidadeException e) {
				Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_buscar_favorito));
				e.printStackTrace();
			} catch (ErroAoExcluirEntidadeException e) {
				Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_excluir_favorito));
				e.printStackTrace();
			} catch (ErroAoListarEntidadesException e) {
				Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_listar_favoritos));
				e.printStackTrace();
			}
		} else {
			try {
				Bundle params = new Bundle();
				params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
				params.putString("item_nome", truncarFirebase(this.loja.name));
				params.putString("acao", truncarFirebase(getString(R.string.ga_sucesso_sim)));
				getmFirebaseAnalytics().logEvent("favoritar", params);

				FavoriteSpot favoritar = new FavoriteSpot();
				favoritar.id = loja.id;
				favoritar.nome = loja.name;
				// A null image is stored as an empty string and the menu flag as 1 or 0.
				if (loja.imagem == null)
					favoritar.imagem = "";
				else
					favoritar.imagem = loja.imagem;
				favoritar.cardapio = (loja.cardapio ? 1 : 0);
				provider.saveFavorite(favoritar);
				Snackbar.make(this.getView(), R.string.loja_favorita, Snackbar.LENGTH_SHORT).show();
				ehFavorita = true;
				List<FavoriteSpot> favoritos = provider.listFavorites();
				sincronizarFavoritos(favoritos);
			} catch (ErroAoSalvarEntidadeException e) {
				Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_salvar_favorito));
				e.printStackTrace();
			} catch (ErroAoListarEntidadesException e) {
				Log.e(LojaFragment.class.getName(), getResources().getString(R.string.erro_listar_favoritos));
				e.printStackTrace();
			}
		}
		decideImagemDoBotaoFavorito();
	}

	/**
	 * Posts the entire favorites list, not just the changed store, with the token from getGcmToken
	 * and the cookie; nothing is sent without a token, and any exception is logged so the local
	 * change stands.
	 */
	private void sincronizarFavoritos(List<FavoriteSpot> favoritos) {
		try {
			if (RalratroPlazaApplication.getGcmToken(this.getActivity()) != null)
				HttpPoster.postAsync(RalratroPlazaApplication.getGcmToken(this.getActivity()), favoritos,
						AccountPrefs.getCookie(this.getActivity()));
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
		}
	}

	public View preencherTelaComLoja(View view) {
		// Order matters: inicializarFavorito creates the DAO, and the phone, list, site and email
		// fills must run before resolveDivisorias reads their visibility at the end.
		inicializarFavorito(view);
		inicializarVitrine(view);
		inicializarBotaoPlanta(view);
		inicializarBotaoPromo(view);
		inicializarImagem(view);
		inicializarBotaoCupom(view);

		TextView nomeLoja = (TextView) view.findViewById(R.id.nome_loja);
		if (!TextUtils.isEmpty(loja.name))
			nomeLoja.setText(loja.name);
		else
			nomeLoja.setVisibility(View.GONE);

		preencherSegmentoPiso(view);

		preencherTelefones(view);

		preencherWhatsapps(view);

		preencherSite(view);

		preencherEmail(view);

		preencherDescricao(view);

		preencherContatosEspeciais(view);

		Promotion2 onyo = loja.promotion;
		// The footer is shown only for an active promotion on the store.
		if (onyo != null && onyo.active) {
			exibirRodapeOnyo(view);
		} else if(rodapeOnyoLayout != null) {
			rodapeOnyoLayout.setVisibility(View.GONE);
		}

		// The main separator starts hidden and is reshown only when a contact item is visible; a
		// NoSuchFieldError while resolving the id is ignored, skipping this step.
		try {
			View divisor = view.findViewById(R.id.loja_separador);
			if (divisor != null) {
				divisor.setVisibility(View.GONE);
				resolveDivisorias(view, divisor);
			}
		} catch (NoSuchFieldError e) {
		}

		return view;
	}

	public void preencherContatosEspeciais(View view) {
		// Nothing is added when the store has no special contacts.
		if (loja.contatosEspeciais == null || loja.contatosEspeciais.isEmpty())
			return;

		LinearLayout contatosEspeciaisContainer = (LinearLayout) view
				.findViewById(R.id.contatos_especiais_layout);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		this.setContatosEspeciaisView();

		// When this returns true the first item gets its top divider; it always does here.
		boolean primeiroDaLista = this.hasDivisoriaPrimeiraView();

		for (final SpecialContact contato : loja.contatosEspeciais) {

			// Each contact gets its own inflated item with its label on the button.
			View itemContatosEspeciais = inflater.inflate(R.layout.item_contato_especial, null);

			if (primeiroDaLista) {
				itemContatosEspeciais.findViewById(R.id.divisor_superior).setVisibility(View.VISIBLE);
				primeiroDaLista = false;
			}

			Button btContato = (Button) itemContatosEspeciais.findViewById(R.id.bt_ir_contato_especial);
			btContato.setText(contato.label);

			btContato.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Bundle params = new Bundle();
					params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
					params.putString("item_nome", truncarFirebase(getString(R.string.ga_contato_especial)));
					params.putString("url", truncarFirebase(contato.url));

					// "browser" opens the external browser and "webview" opens the URL with the
					// label; any other type does nothing and logs no event.
					switch (contato.type) {
					case "browser":
						params.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_nao)));
						getmFirebaseAnalytics().logEvent("abrir_navegador", params);
						abrirUrlNavegador(contato.url);
						break;

					case "webview":
						params.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
						getmFirebaseAnalytics().logEvent("abrir_navegador", params);
						abrirUrl(contato.url, contato.label);
						break;
					}
				}
			});

			contatosEspeciais.addView(itemContatosEspeciais);
		}

		// Inserted at index 0 so the special contacts come before the container's other children.
		contatosEspeciaisContainer.addView(contatosEspeciais, 0);
	}

	/**
	 * Full-width, wrap-height vertical layout with a bottom margin from resources; each call
	 * replaces the previous one.
	 */
	public void setContatosEspeciaisView() {
		this.contatosEspeciais = new LinearLayout(getActivity());
		this.contatosEspeciais.setOrientation(LinearLayout.VERTICAL);
		int margin = (int) getResources().getDimension(R.dimen.margin_contatos_especiais);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, margin);
		this.contatosEspeciais.setLayoutParams(params);
	}

	public void resolveDivisorias(View view, View divisor) {
		// The main separator appears if at least one of email, site, phone list or the
		// layoutWhatsapp list is visible.
		if (isVisivel(emailLoja) || isVisivel(siteLoja) || isVisivel(layoutTelefone) || isVisivel(layoutWhatsapp))
			divisor.setVisibility(View.VISIBLE);
	}

	public boolean isVisivel(View view) {
		// A null view counts as hidden, which covers phone and layoutWhatsapp lists that were
		// never filled.
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	public void preencherDescricao(View view) {
		descricaoLoja = (TextView) view.findViewById(R.id.descricao_loja);
		if (!TextUtils.isEmpty(loja.descricao))
			descricaoLoja.setText(loja.descricao);
		else
			descricaoLoja.setVisibility(View.GONE);
	}

	public void preencherEmail(View view) {
		emailLoja = (Button) view.findViewById(R.id.bt_ir_email_loja);
		if (!TextUtils.isEmpty(loja.email)) {
			emailLoja.setText(loja.email);
			emailLoja.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
					params.putString("item_nome", truncarFirebase(loja.name));
					params.putString("aplicativo", truncarFirebase(getString(R.string.ga_email)));
					getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
					enviarEmail(loja.email, "", "");
				}
			});
		} else
			emailLoja.setVisibility(View.GONE);

		View divisor = view.findViewById(R.id.email_separador);
		// The email separator copies the button's visibility, so a missing email hides both.
		divisor.setVisibility(emailLoja.getVisibility());
	}

	public void preencherSite(View view) {
		siteLoja = (Button) view.findViewById(R.id.bt_ir_site_loja);
		if (!TextUtils.isEmpty(loja.site)) {
			siteLoja.setText(loja.site);
			siteLoja.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
					params.putString("item_nome", truncarFirebase(loja.name));
					params.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_nao)));
					params.putString("url", truncarFirebase(loja.site));
					getmFirebaseAnalytics().logEvent("abrir_navegador", params);
					abrirUrlNavegador(loja.site);
				}
			});
		} else
			siteLoja.setVisibility(View.GONE);
		View divisor = view.findViewById(R.id.site_separador);
		// Same rule as the email separator: a missing site hides its separator too.
		divisor.setVisibility(siteLoja.getVisibility());
	}

	public void preencherTelefones(View view) {
		// Fills the list only when getTelefones() returns non-empty text; otherwise layoutTelefone
		// stays null.
		if (!TextUtils.isEmpty(loja.getTelefones()))
			preencherTelefones(loja, view);
	}

	public void preencherWhatsapps(View view) {
		if (!TextUtils.isEmpty(loja.getWhatsapps()))
			preencherWhatsapps(loja, view);
	}

	/**
	 * The parameter shadows the field; the click handler uses LojaFragment.this.loja for the
	 * analytics name.
	 */
	public void preencherTelefones(Store2 loja, View view) {
		layoutTelefone = (LinearLayout) view.findViewById(R.id.listaTelefones);
		layoutTelefone.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		for (final String telefone : loja.telefones) {
			View layoutTelefoneItem = inflater.inflate(R.layout.item_telefone, null);

			Button btTelefone = (Button) layoutTelefoneItem.findViewById(R.id.bt_ir_telefone);
			// The number is trimmed for display, but the untrimmed value is passed to
			// ligarParaNumero.
			btTelefone.setText(telefone.trim());

			btTelefone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
					params.putString("item_nome", truncarFirebase(LojaFragment.this.loja.name));
					params.putString("aplicativo", truncarFirebase(getString(R.string.ga_telefone)));
					getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
					ligarParaNumero(telefone);
				}
			});

			layoutTelefone.addView(layoutTelefoneItem);
		}
	}

	/**
	 * Mirrors the phone list: one inflated button per number in loja.whatsapps, trimmed for
	 * display and passed untrimmed to abrirWhatsApp.
	 */
	public void preencherWhatsapps(Store2 loja, View view) {
		layoutWhatsapp = (LinearLayout) view.findViewById(R.id.listaWhatsapps);
		layoutWhatsapp.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		for (final String whatsapp : loja.whatsapps) {
			View layoutWhatsappItem = inflater.inflate(R.layout.item_whatsapp, null);

			Button btWhatsapp = (Button) layoutWhatsappItem.findViewById(R.id.bt_ir_whatsapp);
			btWhatsapp.setText(whatsapp.trim());

			btWhatsapp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
					params.putString("item_nome", truncarFirebase(LojaFragment.this.loja.name));
					params.putString("aplicativo", truncarFirebase(getString(R.string.ga_whatsapp)));
					getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
					abrirWhatsApp(whatsapp);
				}
			});

			layoutWhatsapp.addView(layoutWhatsappItem);
		}
	}

	public void preencherSegmentoPiso(View view) {
		segmentoPisoLoja = (TextView) view.findViewById(R.id.segmento_piso_loja);
		// Sets the segment first, then appends the separator and floor to the current text; the
		// view is hidden only when both are empty.
		if (!TextUtils.isEmpty(loja.segmentoPiso))
			segmentoPisoLoja.setText(loja.segmentoPiso);

		if (!TextUtils.isEmpty(loja.getPiso()))
			segmentoPisoLoja.setText(segmentoPisoLoja.getText() + SEPARADOR_PISOS + loja.getPiso());

		if (TextUtils.isEmpty(loja.segmentoPiso) && TextUtils.isEmpty(loja.getPiso()))
			segmentoPisoLoja.setVisibility(View.GONE);
	}

	public void exibirRodapeOnyo(View view) {
		// Footer and button are found by name at runtime; if either is missing nothing is shown or
		// wired.
		rodapeOnyoLayout = (LinearLayout) view.findViewById(getResources().getIdentifier("rodape_onyo", "id",
				getActivity().getPackageName()));
		ButtonCustomFont btOnyo = (ButtonCustomFont) view.findViewById(getResources().getIdentifier("botao_onyo", "id",
				getActivity().getPackageName()));

		if(rodapeOnyoLayout != null && btOnyo != null) {
			rodapeOnyoLayout.setVisibility(View.VISIBLE);
			btOnyo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The loyalty program id from resources is appended to every target URL.
					String idProgramaFidelidade = String
							.valueOf(getResources().getInteger(R.integer.id_shopping_integracao_onyo));

					// With the package installed it opens the deep link, passing the two store
					// URLs as fallbacks; otherwise it opens the store listing, and each path logs
					// a different "aplicativo" value.
					if (existePackageApp(getString(R.string.onyo_package))) {
						Bundle params = new Bundle();
						params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
						params.putString("aplicativo", truncarFirebase(getString(R.string.ga_onyo)));
						params.putString("origem", truncarFirebase(getString(R.string.ga_loja)));
						getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
						abrirAppViaDeepLink(getString(R.string.url_onyo_app).concat(idProgramaFidelidade),
								getString(R.string.url_onyo_market).concat(idProgramaFidelidade),
								getString(R.string.url_onyo_google_play).concat(idProgramaFidelidade));
					} else {
						Bundle params = new Bundle();
						params.putString("categoria", truncarFirebase(getString(R.string.ga_loja)));
						params.putString("aplicativo", truncarFirebase(getString(R.string.ga_loja_de_apps)));
						params.putString("origem", truncarFirebase(getString(R.string.ga_loja)));
						getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
						abrirAppLoja(getString(R.string.url_onyo_market).concat(idProgramaFidelidade),
								getString(R.string.url_onyo_google_play).concat(idProgramaFidelidade));
					}
				}
			});
		}
	}

	public boolean hasDivisoriaPrimeiraView() {
		return true;
	}

	public void irParaVitrine() {
		// Hands the store to the host to open its showcase.
		boolean cardapio = loja.cardapio;
		mListener.abrirVitrine(loja);
	}

	public void irParaCupons() {
		mListener.abrirCupons(loja);
	}

	@Override
	public void conexaoRetornouComSucesso(ApiTask tarefa) {
		// Dismisses the dialog; only a StorePromoRequest result is stored as promocao and opened.
		if (carregando.isShowing())
			carregando.dismiss();

		if (tarefa instanceof StorePromoRequest) {
			promocao = (Promotion) tarefa.getResult();
			irParaPromocao();
		}
	}

	@Override
	public void conexaoRetornouComErro(ApiTask tarefa) {
		// Dismisses the dialog, shows a long Snackbar and logs the task's error text.
		if (carregando.isShowing())
			carregando.dismiss();

		Snackbar.make(this.getView(), R.string.erro_ao_buscar_promocao_loja, Snackbar.LENGTH_LONG).show();
		Log.e(LojaActivity.class.getName(),
				getResources().getString(R.string.erro_conexao_promocoes_loja) + tarefa.error);
	}

}
