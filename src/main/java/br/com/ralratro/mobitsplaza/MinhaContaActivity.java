/*
 * Shows the signed-in customer's account screen: personal fields, an optional parking-payment card
 * mask, and loyalty and offers sections. onCreate reads manifest metadata to choose the payment
 * method and loyalty flag. It then renders the locally stored customer and starts a ProfileRequest
 * behind a progress dialog. The RequestListener callbacks either save and re-render the refreshed
 * customer or, on errors, log out and close. Menu items and click handlers open other screens,
 * mostly with request codes that onActivityResult maps to hiding the offers section, re-rendering,
 * logging out or finishing.
 */
package br.com.ralratro.mobitsplaza;

import app.analytics.Analytics;
import app.beacon4.BeaconPrefs;
import app.model2.Customer;
import app.navigation.AccountPrefs;
import app.payment.ClearCardDataListener;
import app.payment.PaymentHandler;
import app.api.request.ApiTask;
import app.api.request.LogoutRequest;
import app.api.request.ProfileRequest;
import app.api.request.RequestListener;
import app.ui3.BaseActivity;
import app.ui3.DismissDialogClickListener;
import app.ui3.LogoutClickListener;
import app.ui3.NoOpClickListener;
import br.com.ralratro.mobitsplaza.marketcloud.MarketCloudBridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both ProfileRequest and LogoutRequest results through the same two RequestListener
 * callbacks, which tell them apart with instanceof.
 */
public class MinhaContaActivity extends BaseActivity implements RequestListener {

	public static final int DEFAULT_CODE = 0;

	/**
	 * Shown without a cancel option in onCreate, and dismissed through hideProgressDialog by
	 * either request callback or by onDestroy.
	 */
	public ProgressDialog progressDialog;

	public TextView nameView;
	public TextView cpfView;
	public TextView birthDateView;
	public TextView emailView;

	//Definições dos navbuttons
	public int paymentMethod;
	/**
	 * Comes from the "POSSUI_FIDELIDADE" manifest metadata entry; it stays false if that entry is
	 * absent or the metadata lookup throws.
	 */
	public boolean hasLoyalty;
	public LinearLayout loyaltyContainer;

	public LinearLayout offersContainer;

	/**
	 * Cancelled and cleared in onDestroy when non-null.
	 */
	public LogoutRequest pendingRequest;
	public Customer account;
	/**
	 * Lets the anonymous dialog listener in conexaoRetornouComErro pass this activity to
	 * AccountPrefs.logout and tratarSessaoExpirada.
	 */
	public MinhaContaActivity activity = this;

	/**
	 * The null and isShowing checks let this run repeatedly, from both callbacks and onDestroy,
	 * even when no dialog is on screen.
	 */
	public final void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Atualiza os campos na tela
	 */
	public final void updateViews() {
		// Requires account and the four text views to be set; onCreate assigns them all before its
		// own call to this method.
		nameView.setText(account.getName());
		cpfView.setText(account.getCpf());
		birthDateView.setText(account.getBirthDate());
		emailView.setText(account.getEmail());

		// WPS branch: the card mask is read from a preferences file named "CARTAOWPS" plus the
		// stored customer's uuid. For example, uuid "abc" gives the file "CARTAOWPSabc".
		if (paymentMethod == getResources().getInteger(R.integer.pagamento_wps)) {
			View paymentContainer = findViewById(
					R.id.informcoes_pagamento_estacionamento_container);
			if (paymentContainer != null) {
				paymentContainer.setVisibility(View.VISIBLE);
				if (paymentMethod == getResources().getInteger(R.integer.pagamento_wps)) {
					// Recupera o cartão mascarado salvo para o cliente
					Context applicationContext = getApplicationContext();
					StringBuilder prefsName = new StringBuilder("CARTAOWPS");
					SharedPreferences clientePrefs = applicationContext.getSharedPreferences("cliente", MODE_PRIVATE);
					JSONObject cliente;
					try {
						// A missing or unparsable "cliente_objeto" becomes an empty object. The
						// uuid then stays "" and the file name is just the prefix.
						cliente = new JSONObject(clientePrefs.getString("cliente_objeto", ""));
					} catch (JSONException e) {
						cliente = new JSONObject();
					}
					String uuid = "";
					try {
						uuid = cliente.getString("uuid");
					} catch (JSONException e) {
					}
					// An empty or missing "CARTAOMASCARADO" value leaves the card-number row
					// hidden, while the payment container is still shown.
					String wpsMask = applicationContext.getSharedPreferences(prefsName.append(uuid).toString(), MODE_PRIVATE)
							.getString("CARTAOMASCARADO", "");
					if (!wpsMask.equalsIgnoreCase("")) {
						View cardContainer = findViewById(R.id.informacao_numero_cartao_container);
						if (cardContainer != null) {
							cardContainer.setVisibility(View.VISIBLE);
							TextView cardNumber = (TextView) findViewById(R.id.informacao_numero_cartao_texto);
							if (cardNumber != null) {
								cardNumber.setText(wpsMask);
							}
						}
					}
				}
			}
		}

		// Nepos/PagPark branch: it mirrors the WPS lookup, but the preferences file name also
		// appends the establishment id string resource.
		if (paymentMethod == getResources().getInteger(R.integer.pagamento_nepos_pagpark)) {
			View paymentContainer = findViewById(R.id.informcoes_pagamento_estacionamento_container);
			if (paymentContainer != null) {
				paymentContainer.setVisibility(View.VISIBLE);
				if (paymentMethod == getResources().getInteger(R.integer.pagamento_nepos_pagpark)) {
					// Recupera o cartão mascarado salvo para o cliente e o estabelecimento
					Context applicationContext = getApplicationContext();
					StringBuilder prefsName = new StringBuilder("CARTAONEPOS");
					SharedPreferences clientePrefs = applicationContext.getSharedPreferences("cliente", MODE_PRIVATE);
					JSONObject cliente;
					try {
						cliente = new JSONObject(clientePrefs.getString("cliente_objeto", ""));
					} catch (JSONException e) {
						cliente = new JSONObject();
					}
					String uuid = "";
					try {
						uuid = cliente.getString("uuid");
					} catch (JSONException e) {
					}
					// The name is built as "CARTAONEPOS" + uuid + establishment id. For example,
					// uuid "abc" and id "12" give "CARTAONEPOSabc12".
					String neposMask = applicationContext.getSharedPreferences(prefsName.append(uuid)
							.append(applicationContext.getString(R.string.id_estabelecimento_estacionamento_nepos_pagpark))
							.toString(), MODE_PRIVATE).getString("CARTAOMASCARADO", "");
					if (!neposMask.equalsIgnoreCase("")) {
						View cardContainer = findViewById(R.id.informacao_numero_cartao_container);
						if (cardContainer != null) {
							cardContainer.setVisibility(View.VISIBLE);
							TextView cardNumber = (TextView) findViewById(R.id.informacao_numero_cartao_texto);
							if (cardNumber != null) {
								cardNumber.setText(neposMask);
							}
						}
					}
				}
			}
		}

		// The loyalty section appears only when account.data has a non-null, non-empty
		// "codigo_modalidade". Nothing here hides it again, so a later re-render never removes it.
		if (hasLoyalty) {
			String clubeAssociativo;
			try {
				if (!account.data.isNull("codigo_modalidade")) {
					clubeAssociativo = account.data.getString("codigo_modalidade");
				} else {
					clubeAssociativo = "";
				}
			} catch (JSONException e) {
				clubeAssociativo = "";
			}
			if (!clubeAssociativo.equalsIgnoreCase("")) {
				loyaltyContainer.setVisibility(View.VISIBLE);
			}
		}

		// The offers section appears when the beacon feature is available and the full lab data
		// terms are not yet accepted. onActivityResult hides it after a successful request code 3.
		if (BeaconPrefs.isBeaconFeatureAvailable(this) && !BeaconPrefs.hasAcceptedFullLabData(this)) {
			offersContainer.setVisibility(View.VISIBLE);
		}

		// The whole cell list becomes visible as soon as one direct ViewGroup child is visible.
		// Plain View children are ignored, and the list is never hidden here.
		LinearLayout layout = (LinearLayout) findViewById(R.id.minha_conta_celulas);
		int cont = layout.getChildCount();
		for (int i = 0; i < cont; i++) {
			View v = layout.getChildAt(i);
			if (v instanceof ViewGroup) {
				if (v.getVisibility() == View.VISIBLE) {
					layout.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Records the screen view on every resume, including returns from the child screens
		// started below.
		Analytics.trackScreen(this, getString(R.string.ga_perfil_conta));
	}

	@Override
	public final void onDestroy() {
		// Cancels and clears any held logout request, then dismisses the dialog before the base
		// class tears the activity down.
		if (pendingRequest != null) {
			pendingRequest.cancelRequest();
			pendingRequest = null;
		}
		hideProgressDialog();
		super.onDestroy();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_mais_opcoes_conta, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Asks for confirmation first. LogoutClickListener handles "yes", and NoOpClickListener
		// makes "no" do nothing.
		if (item.getItemId() == R.id.menu_bt_sair) {
			// Dialog de confirmação para sair da conta
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.deseja_sair));
			builder.setPositiveButton(getString(R.string.sim), new LogoutClickListener(this));
			builder.setNegativeButton(getString(R.string.nao), new NoOpClickListener());
			builder.create().show();
			return true;
		}
		if (item.getItemId() == R.id.menu_bt_alterar_senha) {
			// Request code 5: onActivityResult reacts only to result code 1, by logging out,
			// returning result 2 and finishing.
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(TrocarSenhaContaActivity.class).getClass());
			startActivityForResult(intent, 5);
			return true;
		}
		if (item.getItemId() == R.id.menu_bt_termos_de_uso) {
			Bundle bundle = new Bundle();
			// Logs the terms-view event before opening the terms screen in view mode ("VERTERMO");
			// no result is expected.
			bundle.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
			analytics.logEvent("exibir_termos", bundle);
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(TermoDeUsoRalratroPlazaActivity.class).getClass());
			intent.putExtra("VERTERMO", true);
			startActivity(intent);
			return true;
		}
		if (item.getItemId() == R.id.menu_bt_excluir_conta) {
			// Request code 7: RESULT_OK just finishes this screen, while result code 1 logs out,
			// returns result 2 and finishes.
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ExcluirContaActivity.class).getClass());
			startActivityForResult(intent, 7);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("StringFormatInvalid")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minha_conta);

		// Builds the customer from locally stored data so the screen can render before the profile
		// request returns.
		account = new Customer(MinhaContaActivity.this);

		//Determinação dos navbuttons a serem exibidos
		try {
			// Any exception here, including a null metaData bundle, is swallowed. That leaves
			// paymentMethod at 0 and hasLoyalty false.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			// Without a "PAGAMENTO_DISPONIVEL" entry, the method falls back to the sem_pagamento
			// integer resource, which matches neither payment branch in updateViews.
			this.paymentMethod = aBundle.getInt("PAGAMENTO_DISPONIVEL", getResources().getInteger(R.integer.sem_pagamento));
			this.hasLoyalty = aBundle.getBoolean("POSSUI_FIDELIDADE", false);
		} catch (Exception e) {
		}

		TextViewCustomFont shareDataCaption = (TextViewCustomFont) findViewById(R.id.compartilhamento_dados_descricao);
		// Fills the sharing-description format string with the mall's full name resource.
		String text = getString(R.string.compartilhamento_dados_descricao, getString(R.string.nome_extenso_shopping));
		shareDataCaption.setText(text);

		//Solicitar atualização dos dados do usuário.
		String sessionId = AccountPrefs.getCookie(this);
		// Sends the stored session cookie. The dialog cannot be dismissed by the user and stays
		// until a callback or onDestroy hides it.
		new ProfileRequest(this, sessionId).start();
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(false);

		// Obtenção dos componentes da tela
		nameView = (TextView) findViewById(R.id.nome_cliente_conta);
		cpfView = (TextView) findViewById(R.id.cpf_cliente_conta);
		birthDateView = (TextView) findViewById(R.id.nascimento_cliente_conta);
		emailView = (TextView) findViewById(R.id.email_cliente_conta);

		loyaltyContainer = (LinearLayout) findViewById(R.id.minha_conta_fidelidade_container);

		offersContainer = (LinearLayout) findViewById(R.id.minha_conta_ofertas_fulllab_container);

		// The first render uses only stored data. conexaoRetornouComSucesso renders again with the
		// server result.
		updateViews();
	}

	public void onClickIrParaListarParceiros(View v) {
		// Opens the partners list without expecting a result.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ParceirosActivity.class).getClass());
		startActivity(intent);
	}

	/**
	 * Redireciona para a tela de extrato de estacionamentos
	 */
	public void onClickIrParaExtrato(View v) {
		// Gerar evento GA referente ao click em "Extrato de estacionamentos"
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_extrato_estacionamento)));
		// Only the WPS and Nepos/PagPark methods start the statement flow, and both use the same
		// PaymentHandler call. For any other method, the click only logs the analytics event.
		analytics.logEvent("ver_item", bundle);

		//Recupera o método de pagamento disponível no projeto
		int paymentAppHandlerId = paymentMethod;

		//Verifica se é pagamento via WPS
		if (paymentAppHandlerId == getResources().getInteger(R.integer.pagamento_wps)) {
			//Inicia o extrato da WPS.
			PaymentHandler.create(this).startPayment(this);
		}

		//Verifica se é pagamento via Nepos
		if (paymentAppHandlerId == getResources().getInteger(R.integer.pagamento_nepos_pagpark)) {
			//Inicia o extrato da Nepos
			PaymentHandler.create(this).startPayment(this);
		}
	}

	/**
	 * Redireciona para a tela de listagem de movimentação de pontos da
	 * Fidelidade
	 */
	public void onClickIrParaExtratoFidelidade(View v) {
		// Gerar evento GA referente ao click em "Extrato de pontos"
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_extrato_fidelidade)));
		analytics.logEvent("ver_item", bundle);

		// Logs the event, then opens the loyalty statement without expecting a result.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ExtratoFidelidadeActivity.class).getClass());
		startActivity(intent);
	}

	/**
	 * Redireciona para a tela de edição de conta
	 */
	public void onClickEditarCadastro(View v) {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(EditarContaActivity.class).getClass());
		// Request code 4: RESULT_OK reloads the stored customer and re-renders, while result code
		// 1 logs out, returns result 2 and finishes.
		startActivityForResult(intent, 4);
	}

	/**
	 * Botão "Autorizar Ofertas"
	 */
	public void onClickIrParaAutorizarOfertas(View v) {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(IntervencaoFullLabActivity.class).getClass());
		// Request code 3: RESULT_OK hides the offers section.
		startActivityForResult(intent, 3);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each branch checks its own result codes; any other request or result code leaves the
		// screen unchanged.
		if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				offersContainer.setVisibility(View.GONE);
			}
		} else if (requestCode == 4) {
			//Se houve modificação
			if (resultCode == Activity.RESULT_OK) {
				//Recupera o cliente salvo
				account = new Customer(MinhaContaActivity.this);
				// Re-reads stored data rather than issuing a new ProfileRequest.
				updateViews();
			} else if (resultCode == 1) {
				AccountPrefs.logout(this);
				Intent it = new Intent();
				setResult(2, it);
				finish();
			}
		} else if (requestCode == 5) {
			if (resultCode == 1) {
				AccountPrefs.logout(this);
				setResult(2);
				finish();
			}
		} else if (requestCode == 6) {
			// Request code 6 comes from the unaccepted-terms check after a profile refresh. Any
			// result other than RESULT_OK logs out and reopens DestaquesActivity with
			// FLAG_ACTIVITY_CLEAR_TOP, and this activity does not call finish itself.
			if (resultCode != Activity.RESULT_OK) {
				AccountPrefs.logout(this);
				Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else if (requestCode == 7) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			} else if (resultCode == 1) {
				AccountPrefs.logout(this);
				setResult(2);
				finish();
			}
		}
	}

	@Override
	public final void conexaoRetornouComErro(ApiTask requester) {
		hideProgressDialog();
		// Error code -401 leads to session-expiry handling: logout, result RESULT_OK, then
		// tratarSessaoExpirada.
		if (requester.error.getCode() == -401) {
			// For any request other than logout, a dialog the user cannot cancel is shown, and
			// logout waits until OK is pressed. A failed logout request is handled at once,
			// without the dialog.
			if (!(requester instanceof LogoutRequest)) {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(R.string.aviso);
				b.setMessage(R.string.erro_sessao_expirada);
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AccountPrefs.logout(activity);
						Intent it = new Intent();
						setResult(RESULT_OK, it);
						tratarSessaoExpirada(activity);
					}
				});
				b.setCancelable(false);
				b.show();
			} else {
				AccountPrefs.logout(this);
				Intent it = new Intent();
				setResult(RESULT_OK, it);
				tratarSessaoExpirada(this);
			}
		} else {
			//Se falhou no request de perfil
			if (requester instanceof ProfileRequest) {
				//Se não for erro de rede
				if (requester.error.getCode() != -1000) {
					//Limpa os dados da sessão
					AccountPrefs.logout(this);
					//Retorna para a home
					setResult(RESULT_OK, new Intent());
					//Finaliza esta tela
					finish();
					// Skips the snackbar, since this screen is already finishing.
					return;
				}
			}
			// Reached for every non -401 error that did not finish above, including a
			// ProfileRequest failing with -1000. In that case the screen keeps showing stored
			// data.
			Snackbar.make(findViewById(R.id.minha_conta_layout), R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void conexaoRetornouComSucesso(ApiTask requester) {
		if (requester instanceof LogoutRequest) {
			hideProgressDialog();
			//Gera evento de analytics referente ao click em "Sair".
			Bundle bundle = new Bundle();
			bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
			// Logs the completed-logout event before the session data is cleared.
			analytics.logEvent("logout_concluido", bundle);
			//Limpa os dados da sessão
			AccountPrefs.logout(this);
			JSONObject dados = new JSONObject();
			SharedPreferences pref = this.getBaseContext().getSharedPreferences("cliente", MODE_PRIVATE);

			try {

				// The stored customer is read after AccountPrefs.logout. On a parse failure, dados
				// stays an empty object, and MarketCloudBridge still receives a Customer built
				// from it.
				String cliente = pref.getString("cliente_objeto", "");
				JSONObject object = new JSONObject(cliente);
				dados = object;

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The bridge receives a Customer even when dados is empty.
			MarketCloudBridge.notifyCustomerChanged(new Customer(dados), this.getBaseContext());

			//Retorna para a home
			setResult(RESULT_OK, new Intent());
			//Finaliza esta tela
			finish();
		} else if (requester instanceof ProfileRequest) {
			hideProgressDialog();
			// The result replaces the account and is saved before the term check reads
			// "cliente_objeto". The displayed fields are refreshed after saving.
			account = (Customer) requester.getResult();
			//Armazenar o cliente logado com os dados atualizados
			account.save(this);
			updateViews();

			// The term check runs only when still logged in. It reads the customer just saved, and
			// a missing or unparsable "termo_aceito" counts as not accepted, which opens the terms
			// screen with request code 6.
			if (AccountPrefs.isLoggedIn(this)) {
				boolean termAccepted = true;
				SharedPreferences pref = this.getSharedPreferences("cliente", MODE_PRIVATE);
				JSONObject cliente;
				try {
					String cli = pref.getString("cliente_objeto", "");
					cliente = new JSONObject(cli);
				} catch (JSONException e) {
					cliente = new JSONObject();
				}
				try {
					termAccepted = cliente.getBoolean("termo_aceito");
				} catch (JSONException e) {
					termAccepted = false;
				}

				if (!termAccepted) {
					Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(TermoDeUsoRalratroPlazaActivity.class).getClass());
					intent.putExtra("aceitar_termo", true);
					startActivityForResult(intent, 6);
				}
			}
		}
	}

	public void onClickApagarCartao(View v) {

		final int paymentAppHandlerId;
		
		// The method is copied into a final local so ClearCardDataListener gets the value in
		// effect when the dialog is built.
		paymentAppHandlerId = paymentMethod;  
		
		// Dialog de confirmação para apagar o cartão
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.titulo_confirmar_apagar);
		builder.setMessage(R.string.mensagem_confirmar_apagar);
		builder.setPositiveButton(R.string.sim, new ClearCardDataListener(this, paymentAppHandlerId));
		// "No" uses DismissDialogClickListener, and ClearCardDataListener acts only after "yes".
		builder.setNegativeButton(R.string.nao, new DismissDialogClickListener(1));
		builder.show();

	}
}
