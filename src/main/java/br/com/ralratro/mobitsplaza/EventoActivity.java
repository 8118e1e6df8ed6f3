/*
 * Shows the details of one event passed in the intent, fetching the full event first when the
 * passed one has no description. A deep-link launch fetches it by key with EventByKeyRequest; any
 * other launch uses EventRequest. The answer replaces evento, and mostrarFragmentoEvento then adds
 * EventoFragment with it. Launches from a push notification or a deep link also log analytics
 * events. Leaving by back reports RESULT_OK, and onDestroy cancels any pending fetch.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.CookieRequest;
import app.api.request.EventByKeyRequest;
import app.api.request.EventRequest;
import app.api.request.RequestListener;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import app.model2.Event;
import app.navigation.AccountPrefs;

import app.ui3.BaseActivity;
import app.ui3.DialogClickHandler;
import app.ui3.EventoCancelListener;

public class EventoActivity extends BaseActivity implements RequestListener {

	/**
	 * Event shown by the fragment; replaced by the fetched result when a fetch is made.
	 */
	public Event evento;
	public CookieRequest conexaoEvento;
	public ProgressDialog progressDialog;
	public boolean veioDePush;
	public boolean veioDeDeep;

	/**
	 * Set to 0 in the static block at the end of the class.
	 */
	public final static int resultadoPadrao;

	@Override
	public final void onBackPressed(){
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evento);

		Intent intent = getIntent();
		if (intent != null) {
			evento = intent.getParcelableExtra("evento");
			veioDePush = intent.getBooleanExtra("veioDePush", false);
			String labelPush = intent.getStringExtra("textoNotificacao");
			veioDeDeep = intent.getBooleanExtra("veioDeDeep", false);

			if(evento != null) {
				if (evento.description == null) {
					// The loading dialog can be cancelled; EventoCancelListener receives that
					// cancellation.
					progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new EventoCancelListener(this));
					if(veioDeDeep){
						conexaoEvento = new EventByKeyRequest(this, AccountPrefs.getCookie(this), evento.chave);
					}else {
						conexaoEvento = new EventRequest(this, evento, AccountPrefs.getCookie(this));
					}
					conexaoEvento.start();
				}else if (savedInstanceState == null) {
					mostrarFragmentoEvento();
				}
			}
			if(veioDePush){
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncateText(getString(R.string.ga_notificacao)));
				bundle.putString("mensagem", truncateText(labelPush));
				analytics.logEvent("abrir_notificacao", bundle);
			}
		}
	}

	public final void mostrarFragmentoEvento() {
		// The fragment is created through screenFactory and receives the current event in its
		// arguments.
		EventoFragment eventoFrag = (EventoFragment) RalratroPlazaApplication.screenFactory.createFragment(EventoFragment.class);
		Bundle args = new Bundle();
		args.putParcelable("evento", evento);
		eventoFrag.setArguments(args);
		FragmentManager fragmentManger = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManger.beginTransaction();
		transaction.add(R.id.eventos_detalhes_frag, eventoFrag);
		// Allows the add even after the activity state was saved, for instance when a fetch
		// answers late; such a transaction can be lost if the activity is later restored.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(this.getApplicationContext(), ListarEventosActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing event list in the task and removes
				// the screens above it, instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onDestroy(){
		if(conexaoEvento != null){
			conexaoEvento.cancelRequest();
			conexaoEvento = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public final void conexaoRetornouComErro(ApiTask request) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// A failed fetch by event closes the screen once its snackbar is dismissed; a failed fetch
		// by key shows a non-dismissable alert whose button is handled by DialogClickHandler with
		// 1.
		if(request instanceof EventRequest) {
			Snackbar snackbar = Snackbar.make(findViewById(R.id.evento_layout), R.string.erro_ao_buscar_evento, Snackbar.LENGTH_LONG);
			snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
				@Override
				public void onDismissed(Snackbar extra, int event) {
					finish();
				}
			});

			snackbar.show();
		}else if(request instanceof EventByKeyRequest) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

			// Título, mensagem e cancelamento definidos direto nos parâmetros do diálogo
			String titulo = getString(R.string.aviso);

			builder.setTitle(titulo);

			String mensagem = getString(R.string.erro_ao_buscar_evento);

			AlertDialog.Builder params = builder;
			params.setMessage(mensagem);
			params.setCancelable(false);
			builder.setPositiveButton(android.R.string.yes, new DialogClickHandler(1, this));

			AlertDialog alerta = builder.create();
			alerta.show();
		}
	}

	@Override
	public final void conexaoRetornouComSucesso(ApiTask req) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The fetched event replaces the one from the intent before the fragment is built with it.
		evento = (Event) req.getResult();
		// Only deep-link launches log the viewed item, using the fetched event's id.
		if(veioDeDeep){
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_categoria_deeplink_analytics)));
			bundle.putString("item_tipo", truncateText(getString(R.string.ga_evento)));
			bundle.putString("item_id", truncateText(String.valueOf(evento.id)));
			analytics.logEvent("ver_item", bundle);
		}
		mostrarFragmentoEvento();
	}

	static{
		resultadoPadrao = 0;
	}
}
