/*
 * Offers account sign-up and login choices, shows one promotional panel chosen by the "index_tela"
 * intent extra, and returns the user's session cookie to the caller as the activity result.
 * Facebook login goes through LoginManager. onActivityResult forwards every result to the callback
 * manager, and the access token tracker, started in onResume, reacts to a new token by starting a
 * FacebookLoginRequest whose outcome comes back through the RequestListener methods. A nonzero
 * customer id saves the cookie, then either opens the terms screen (request code 6) or finishes
 * with the token. An id of zero opens the sign-up form (request code 1) instead. The
 * "primeiroAcesso" preference decides both the navigation type and whether the skip menu item
 * shows.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.analytics.Analytics;

import app.api.request.ApiTask;
import app.api.request.FacebookLoginRequest;
import app.api.request.RequestListener;
import app.model2.Customer;
import app.navigation.AccountPrefs;
import app.navigation.ImageBlur;
import app.ui3.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.facebook.FacebookException;

import com.facebook.CallbackManager;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookCallback;

public class CadastrarContaActivity extends BaseActivity implements RequestListener {
	/**
	 * Selects the promotional panel and the analytics screen name; the constructor sets 100,
	 * onCreate overwrites it from "index_tela" with default 100, and getScreenTrackingName
	 * overwrites it with default 99.
	 */
	public int screenIndex;

	/**
	 * Created only when the token tracker starts a login request; both listener callbacks call it
	 * without a null check, so they rely on that request having been started from the tracker.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Receives the Facebook SDK's activity results, which onActivityResult forwards, and
	 * dispatches them to the registered FacebookLogin callback.
	 */
	public CallbackManager					callbackManager;
	public AccessTokenTracker					accessTokenTracker;
	/**
	 * Kept so onDestroy can cancel a request still in flight.
	 */
	public FacebookLoginRequest	loginRequest;

	public ImageView backgroundImage;
	public ImageView featuredImage;

	/**
	 * Promotional panels, of which onCreate makes one visible according to screenIndex; the
	 * reservation, club, foodstop and scardlet panels are looked up by name and stay null when
	 * this build's layout does not define them.
	 */
	public RelativeLayout telefoneRelative;
	public RelativeLayout estacionamentoRelative;
	public RelativeLayout fidelidadeRelative;
	public RelativeLayout promocaoRelative;
	public RelativeLayout ofertasFullabRelative;
	public RelativeLayout reservaMesaRelative;
	public RelativeLayout clubeRelative;
	public RelativeLayout cuponsRelative;
	public RelativeLayout cartaoEstacionamentoRelative;
	public LinearLayout foodstopLayout;
	public LinearLayout scardletLayout;

	/**
	 * Holds the user id of the latest Facebook access token, not an address; it is passed to the
	 * sign-up form when the server answers with customer id 0.
	 */
	public String pendingEmail;

	/**
	 * Self reference set in onCreate, used inside the anonymous token tracker where "this" would
	 * mean the tracker.
	 */
	public CadastrarContaActivity activity;

	public CadastrarContaActivity(){
		super();
		screenIndex = 100;
	}

	@Override
	public final int getNavigationType(){
		// The menu-less navigation type is used while "primeiroAcesso" is still true, which is
		// also its value when the key was never written; onPrepareOptionsMenu sets it to false the
		// first time the menu is prepared.
		SharedPreferences preferences = getSharedPreferences(
				getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);

		if (getIntent() != null) {
			if(preferences.getBoolean("primeiroAcesso", true))
				return getResources().getInteger(R.integer.config_sem_menu);
		}
		return super.getNavigationType();
	}

	/**
	 * Common success exit: clears "exibirMenuPular", then returns the stored cookie under
	 * "tokenUsuario" with RESULT_OK before closing.
	 */
	public final void finishWithToken() {
		SharedPreferences sp = getSharedPreferences(getString(R.string.shared_pref_prefix), MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("exibirMenuPular", false);
		editor.apply();

		Intent returnIntent = new Intent();
		returnIntent.putExtra("tokenUsuario", AccountPrefs.getCookie(this));
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * The screen class comes from the application's screen factory; an empty email means plain
	 * sign-up, and request code 1 routes the answer to the first branch of onActivityResult.
	 */
	public final void openCadastroForm(String email) {
		Intent cadastroConta = new Intent(getApplicationContext(),
				RalratroPlazaApplication.screenFactory.createActivity(CadastroContaActivity.class)
						.getClass());
		cadastroConta.putExtra("cadastro_facebook", email);
		startActivityForResult(cadastroConta, 1);
	}

	public final String getScreenTrackingName(){
		String screenName = "";
		if (getIntent() != null) {
			// Default 99 here differs from onCreate's 100, so a missing extra tracks the
			// initial-screen name and also overwrites screenIndex with 99.
			screenIndex = getIntent().getIntExtra("index_tela", 99);
		}

		// Only codes 99 to 104 have a tracking name; any other index, for example 106, returns an
		// empty string.
		switch (screenIndex) {
			case 99:
				screenName = getString(R.string.ga_solicitacao_conta_tela_inicial);
				break;
			case 100:
				screenName = getString(R.string.ga_solicitacao_conta_instrucao);
				break;
			case 101:
				screenName = getString(R.string.ga_solicitacao_conta_estacionameto);
				break;
			case 102:
				screenName = getString(R.string.ga_solicitacao_conta_fidelidade);
				break;
			case 103:
				screenName = getString(R.string.ga_solicitacao_conta_promocao);
				break;
			case 104:
				screenName = getString(R.string.ga_solicitacao_conta_clube);
				break;
			default:
				break;
		}

		return screenName;
	}

	public final String getCategoryName(){
		// Turns the screen name into an analytics category by replacing underscores, e.g. "a_b"
		// becomes "a b".
		return getScreenTrackingName().replace("_"," ");
	}

	@Override
	public final void conexaoRetornouComSucesso(ApiTask apiTask) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Only the Facebook login request is handled; results of any other task are ignored apart
		// from dismissing the dialog.
		if (apiTask instanceof FacebookLoginRequest) {
			Customer customer = (Customer) apiTask.getResult();
			// The customer is stored before the id check, so it is saved even when the id is 0 and
			// the sign-up form follows.
			customer.save(this);
			if ((customer.getId()) != 0) {
				Bundle dados = new Bundle();
				dados.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
				dados.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
				dados.putString("meio", truncateText(getString(R.string.ga_facebook)));
				analytics.logEvent("login_concluido", dados);

				// The cookie must be saved before isLoggedIn and finishWithToken, which read the
				// login state and cookie back from AccountPrefs.
				AccountPrefs.saveLogin(this, apiTask.cookie);
				boolean finished = false;

				if (AccountPrefs.isLoggedIn(this)) {
					SharedPreferences preferences = getSharedPreferences(
							"cliente", Context.MODE_PRIVATE);

					// Missing or unparsable stored customer data falls back to an empty object,
					// whose absent "termo_aceito" counts as not accepted, so the terms screen
					// opens.
					JSONObject cliente;
					try {
						cliente = new JSONObject(preferences.getString(
								"cliente_objeto", ""));
					} catch (JSONException e1) {
						cliente = new JSONObject();
					}

					boolean aceitouTermo;
					try {
						aceitouTermo = cliente.getBoolean("termo_aceito");
					} catch (JSONException e) {
						aceitouTermo = false;
					}

					if (!aceitouTermo) {
						Intent termo = new Intent(getApplicationContext(),RalratroPlazaApplication.screenFactory.createActivity(TermoDeUsoRalratroPlazaActivity.class).getClass());
						termo.putExtra("aceitar_termo", true);
						startActivityForResult(termo, 6);
						// Prevents finishWithToken from closing the activity while the terms
						// screen is open; its answer arrives under request code 6.
						finished = true;
					}
				}
				if (!finished)
					finishWithToken();
			} else
				openCadastroForm(pendingEmail);
		}
	}

	@Override
	public final void conexaoRetornouComErro(ApiTask apiTask) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// An empty server message gets the generic connection error text; any other message is
		// shown to the user as it stands.
		final String error = apiTask.error.getMessage();

		if (error.isEmpty()) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle(R.string.erro);
			alertBuilder.setMessage(getString(R.string.erro_conexao_conta));
			alertBuilder.setPositiveButton(android.R.string.ok, null);
			alertBuilder.show();
		} else {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle(R.string.erro);
			alertBuilder.setMessage(error);
			alertBuilder.setPositiveButton(android.R.string.ok, null);
			alertBuilder.show();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);

		// Request code 1 comes from both the sign-up form and the login screen; on success the
		// cookie and the stored CPF are returned, with an empty CPF when the key is absent, null
		// or unreadable.
		if (requestCode == 1) {
			if (responseCode == RESULT_OK) {
				SharedPreferences prefs = getSharedPreferences("cliente",
						Context.MODE_PRIVATE);
				JSONObject cliente;
				try {
					cliente = new JSONObject(prefs.getString("cliente_objeto", ""));
				} catch (JSONException e) {
					cliente = new JSONObject();
				}
				Intent returnIntent = new Intent();
				returnIntent.putExtra("tokenUsuario",
						AccountPrefs.getCookie(this));
				String cpf = "";
				try {
					if (!cliente.isNull("cpf")) {
						cpf = cliente.getString("cpf");
					}
				} catch (JSONException e) {}
				returnIntent.putExtra("cpfUsuario", cpf);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		} else if (requestCode == 6){
			if (responseCode == RESULT_OK)
				finishWithToken();
			else{
				AccountPrefs.logout(this);

				Intent cadastroConta = new Intent(getApplicationContext(),
						RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class)
								.getClass());
				cadastroConta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(cadastroConta);
			}
		}

		// Forwarded for every request code, so the Facebook SDK's own login result also reaches
		// the FacebookLogin callback.
		callbackManager.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	public final void onBackPressed() {
		// Resets the "desabilitarBack" flag before the default back handling closes the screen.
		SharedPreferences preferences = getSharedPreferences(
				getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("desabilitarBack", false);
		editor.apply();
		super.onBackPressed();
	}

	public void onClickCadastro(View v) {
		Bundle trackingBundle = new Bundle();
		trackingBundle.putString("categoria", truncateText(getCategoryName()));
		trackingBundle.putString("item_nome", truncateText(getString(R.string.ga_email)));
		// Logs which sign-up option was chosen, then opens the form with no email so it behaves as
		// plain email registration.
		analytics.logEvent("escolher_sign_up", trackingBundle);
		openCadastroForm("");
	}

	public void cadastrarComMobilicidade(View v) {
	}

	/*******************************************************************************************************************
	 *                                                  Facebook                                                       *
	 *******************************************************************************************************************/

	public void onClickCadastroFacebook(View v) {
		// Logs the Facebook choice in the same "escolher_sign_up" event format used by the other
		// options.
		Bundle trackingBundle = new Bundle();
		trackingBundle.putString("categoria", truncateText(getCategoryName()));
		trackingBundle.putString("item_nome", truncateText(getString(R.string.ga_facebook)));
		analytics.logEvent("escolher_sign_up", trackingBundle);

		// Clear any previous Facebook session before starting a new login
		LoginManager loginManager = LoginManager.getInstance();
		loginManager.logOut();

		// Requests only the public profile and email read permissions; the server login itself
		// starts when the token tracker sees the new token.
		LoginManager.getInstance()
				.logInWithReadPermissions(this, Arrays.asList(new String[]{"public_profile", "email"}));
	}

	/**
	 * Reports failures and cancellation of the SDK login; a successful login continues through the
	 * access token tracker instead.
	 */
	private class FacebookLogin implements FacebookCallback<LoginResult> {
		@Override
		public final void onSuccess(LoginResult result) {
			LoginResult loginResult = result;
		}

		@Override
		public final void onError(FacebookException e) {
			Log.e("CadastrarContaActivity", e.getMessage());

			// Failure is logged as a "login_concluido" event with the negative success value,
			// mirroring the success event sent after the server login.
			Bundle dados = new Bundle();
			dados.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
			dados.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
			dados.putString("meio", truncateText(getString(R.string.ga_facebook)));
			analytics.logEvent("login_concluido", dados);

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CadastrarContaActivity.this);
			alertBuilder.setTitle(R.string.erro);
			alertBuilder.setMessage(R.string.erro_facebook);
			alertBuilder.setPositiveButton(android.R.string.ok, null);
			alertBuilder.show();
		}

		@Override
		public final void onCancel() {
			// Cancellation shows the same error dialog as a failure but sends no analytics event.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CadastrarContaActivity.this);
			alertBuilder.setTitle(R.string.erro);
			alertBuilder.setMessage(R.string.erro_facebook);
			alertBuilder.setPositiveButton(android.R.string.ok, null);
			alertBuilder.show();
		}
	}


	/*******************************************************************************************************************
	 *                                                     Google                                                      *
	 *******************************************************************************************************************/

	public void onClickCadastroGoogle(View v) {
		Bundle trackingBundle = new Bundle();
		trackingBundle.putString("categoria", truncateText(getCategoryName()));
		trackingBundle.putString("item_nome", truncateText(getString(R.string.ga_google)));
		analytics.logEvent("escolher_sign_up", trackingBundle);
	}

	public void onClickLoginNTK(View v){
		Bundle trackingBundle = new Bundle();
		trackingBundle.putString("categoria", truncateText(getCategoryName()));
		trackingBundle.putString("item_nome", truncateText(getString(R.string.ga_parceiro)));
		analytics.logEvent("escolher_sign_up", trackingBundle);
	}

	public void onClickEntrar(View v) {
		// Stopping the tracker keeps a token change during the login screen from starting a
		// Facebook request here; onResume starts it again on return.
		if (accessTokenTracker.isTracking()) {
			accessTokenTracker.stopTracking();
		}
		Intent preCadastroConta = new Intent(getApplicationContext(),
				RalratroPlazaApplication.screenFactory.createActivity(EntrarContaActivity.class)
						.getClass());
		preCadastroConta.putExtra("index_tela", screenIndex);
		startActivityForResult(preCadastroConta, 1);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cadastrar_conta);
		activity = this;

		Intent i = getIntent();

		try {
			ApplicationInfo app = getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			app.metaData.getInt("PAGAMENTO_DISPONIVEL", getResources().getInteger(R.integer.sem_pagamento));
		} catch (Exception e) {
			Log.e("CadastrarContaActivity", e.getMessage());
		}

		// Must be registered before any Facebook login starts, otherwise the results forwarded
		// from onActivityResult have no callback to reach.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookLogin());

		accessTokenTracker = new AccessTokenTracker() {
			@Override
			public final void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken)
			{
				// Only a non-null token with a user id starts the server login; a null token, as
				// after logOut, is ignored.
				if (newAccessToken != null){
					if (newAccessToken.getUserId() != null){
						pendingEmail = newAccessToken.getUserId();

						String tokenFB = newAccessToken.getToken();

						// Non-cancelable, so the user waits until conexaoRetornouComSucesso or
						// conexaoRetornouComErro dismisses it.
						progressDialog = ProgressDialog.show(activity, null, getString(R.string.carregando), true);
						progressDialog.setCancelable(false);

						// Sends the current cookie, the Facebook token and the GCM token; the
						// result returns through this activity's RequestListener methods.
						loginRequest = new FacebookLoginRequest(activity, AccountPrefs.getCookie(activity));
						loginRequest.facebookToken = tokenFB;
						loginRequest.token = RalratroPlazaApplication.getGcmToken(activity);
						loginRequest.start();
					}
				}
			}
		};

		featuredImage = (ImageView) findViewById(R.id.cadastrar_conta_foto_destaque);
		backgroundImage = (ImageView) findViewById(R.id.cadastrar_conta_imagem_fundo);

		telefoneRelative = (RelativeLayout) findViewById(R.id.cadastrar_conta_relative_telefone);
		estacionamentoRelative = (RelativeLayout) findViewById(R.id.cadastrar_conta_relative_estacionamento);
		fidelidadeRelative = (RelativeLayout) findViewById(R.id.cadastrar_conta_relative_fidelidade);
		promocaoRelative = (RelativeLayout) findViewById(R.id.cadastrar_conta_relative_promocao);
		ofertasFullabRelative = (RelativeLayout) findViewById(R.id.cadastrar_conta_relative_ofertas_fullab);
		// getIdentifier returns 0 when the id does not exist in this build's resources, so
		// optional panels are resolved by name and left null when absent.
		int id = getResources().getIdentifier("cadastrar_conta_relative_reserva_mesa", "id", getPackageName());
		if (id>0 && findViewById(id) !=null) {
			reservaMesaRelative = (RelativeLayout) findViewById(id);
		}

		id = activity.getResources().getIdentifier("cadastrar_conta_relative_clube", "id", activity.getPackageName());
		if (id>0 && findViewById(id) !=null) {
			clubeRelative = (RelativeLayout) findViewById(id);
		}

		cuponsRelative = (RelativeLayout)findViewById(R.id.cadastrar_conta_relative_cupons_varapido);
		cartaoEstacionamentoRelative = (RelativeLayout)findViewById(R.id.cadastrar_conta_relative_cartao_estacionamento);
		id = getResources().getIdentifier("cadastrar_conta_relative_foodstop", "id", getPackageName());
		if (id>0 && findViewById(id) !=null) {
			foodstopLayout = (LinearLayout) findViewById(id);
		}

		id = getResources().getIdentifier("cadastrar_conta_relative_scardlet", "id", getPackageName());
		if (id>0 && findViewById(id) !=null) {
			scardletLayout = (LinearLayout) findViewById(id);
		}

		// The Facebook button is only made visible here, never hidden, so its layout default
		// applies when the flag is false.
		if (getResources().getBoolean(R.bool.login_facebook_habilitado)) {
			findViewById(R.id.cadastrar_conta_facebook).setVisibility(View.VISIBLE);
		}

		if(i!=null) {
			screenIndex = i.getIntExtra("index_tela", 100);
		}

		// Exactly one panel is shown; index 100 and any unlisted value, such as 105 or 107, show
		// the background image with the phone panel.
		switch(screenIndex){
			case 100: {
				backgroundImage.setVisibility(View.VISIBLE);
				telefoneRelative.setVisibility(View.VISIBLE);
				break;
			}
			case 101: {
				estacionamentoRelative.setVisibility(View.VISIBLE);
				break;
			}
			case 102: {
				fidelidadeRelative.setVisibility(View.VISIBLE);
				break;
			}
			case 103: {
				promocaoRelative.setVisibility(View.VISIBLE);
				break;
			}
			case 104: {
				// The club panel is optional, so index 104 with no club panel in the layout shows
				// no panel at all.
				if(clubeRelative != null) {
					clubeRelative.setVisibility(View.VISIBLE);
				}
				break;
			}

			case 106:{
				ofertasFullabRelative.setVisibility(View.VISIBLE);
				break;
			}
			case 108:{
				cuponsRelative.setVisibility(View.VISIBLE);
				break;
			}
			// Index 109 reuses the coupon panel with a different title text.
			case 109:{
				TextView cuponsTextTextView = (TextView)findViewById(R.id.titulo_instrucao_cupom);
				cuponsTextTextView.setText(getString(R.string.meus_cupons_titulo_conta));
				cuponsRelative.setVisibility(View.VISIBLE);
				break;
			}
			case 110:{
				cartaoEstacionamentoRelative.setVisibility(View.VISIBLE);
				break;
			}
			// Cases 111 to 113 call their optional panels directly, so these indexes require the
			// layout to define those panels.
			case 111:{
				reservaMesaRelative.setVisibility(View.VISIBLE);
				break;
			}
			case 112:{
				foodstopLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 113:{
				scardletLayout.setVisibility(View.VISIBLE);
				break;
			}
			default:{
				backgroundImage.setVisibility(View.VISIBLE);
				telefoneRelative.setVisibility(View.VISIBLE);
				break;
			}
		}
		// Decodes a drawable resource, blurs it with ImageBlur and shows the result as the
		// featured image.
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), 2131231106);
		Bitmap blur = ImageBlur.blurBitmap(this, bm);
		Drawable dr = new BitmapDrawable(this.getResources(), blur);
		featuredImage.setImageDrawable(dr);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_pular, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// The skip item is shown only on the first preparation; the flag is then written false, so
		// later menus hide it and getNavigationType returns the base type.
		if (prefs.getBoolean("primeiroAcesso", true)) {
			menu.findItem(R.id.menu_bt_pular).setVisible(true);
			editor.putBoolean("primeiroAcesso", false);
			editor.apply();
		} else
			menu.findItem(R.id.menu_bt_pular).setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Skipping opens the highlights screen and closes this one without setting a result.
		if (id == R.id.menu_bt_pular) {
			Intent destaquesActivity = new Intent(getApplicationContext(),
					RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class)
							.getClass());
			startActivity(destaquesActivity);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onDestroy() {
		// Stops the tracker, cancels any pending login request and dismisses the dialog so none of
		// them outlive the activity.
		if (accessTokenTracker.isTracking()) {
			accessTokenTracker.stopTracking();
		}

		if (loginRequest != null) {
			loginRequest.cancelRequest();
			loginRequest = null;
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Restarts tracking after onClickEntrar stopped it, then reports the screen name, which
		// also refreshes screenIndex from the intent.
		if (!accessTokenTracker.isTracking()) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED");
			accessTokenTracker.startTracking();
		}
		Analytics.trackScreen(this, getScreenTrackingName());
	}
}
