/*
 * Shows a contact form, checks it and sends it to the server as a ContactRequest, then reports the
 * outcome on screen. onCreate binds the views, prefills name and email from the stored customer
 * JSON when AccountPrefs reports a login, and makes the terms text open a dialog of device
 * details. enviarContato validates the fields and either shows the joined error messages or starts
 * the request. The request later calls conexaoRetornouComSucesso or conexaoRetornouComErro, which
 * close the progress dialog that enviarContato opened. onDestroy cancels any request still held.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.ContactRequest;
import app.api.request.RequestListener;
import app.navigation.AccountPrefs;
import app.navigation.IntentHelper;
import app.navigation2.CustomFontSpan;
import app.ui3.BaseActivity;
import app.ui3.CancelDialogClickListener;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContatoActivity extends BaseActivity implements RequestListener {
	public LinearLayout errorLayout;
	public TextView errorText;
	
	public EditText nameInput;
	public EditText emailInput;
	public EditText dddInput;
	public EditText phoneInput;
	public EditText subjectInput;
	public EditText messageInput;
	public TextView termsText;
	public CheckBox termsCheckBox;
	/**
	 * These three values are filled only when the terms text is tapped. They are then formatted
	 * into the device-info dialog.
	 */
	public String appVersion;
	public String deviceModel;
	public String osVersion;
	/**
	 * Passed as the first format argument of the device-info dialog message.
	 */
	public String platform = "Android";

	/**
	 * Created only in enviarContato, just before a request starts. Both request callbacks
	 * dereference it, so they rely on that order.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Held so that onDestroy can cancel the request if it is still pending.
	 */
	public ContactRequest contactRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contato);

		
		// The styled subtitle is set only when the configured navigation type is not the drop-down
		// menu.
		if (getNavigationType() != getResources().getInteger(
				R.integer.config_menu_drop_down)) {

			String customFontName = getString(R.string.fonte_subtitulo_actionbar);
			Spannable spannable = new SpannableString(
					getString(R.string.criticas));
			// An empty font name leaves the default typeface. Otherwise the span covers the whole
			// text, from 0 to its length.
			if (!customFontName.isEmpty()) {
				spannable.setSpan(new CustomFontSpan(this, customFontName), 0,
						spannable.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			getSupportActionBar().setSubtitle(
					spannable);
		}

		errorLayout = (LinearLayout) findViewById(R.id.contato_layout_erros);
		errorText = (TextView) findViewById(R.id.contato_texto_erros);

		nameInput = (EditText) findViewById(R.id.contato_nome);
		emailInput = (EditText) findViewById(R.id.contato_email);
		dddInput = (EditText) findViewById(R.id.contato_ddd);
		phoneInput = (EditText) findViewById(R.id.contato_telefone);
		subjectInput = (EditText) findViewById(R.id.contato_assunto);
		messageInput = (EditText) findViewById(R.id.contato_mensagem);
		termsText = (TextView) findViewById(R.id.contato_termo);
		termsCheckBox = (CheckBox) findViewById(R.id.contato_termo_check);
		
		boolean loggedIn = AccountPrefs.isLoggedIn(this);

		if (loggedIn) {

			// A missing "cliente_objeto" entry gives "", which fails JSON parsing and falls back
			// to an empty object. Name and email then both end up empty.
			SharedPreferences settings = getSharedPreferences("cliente", 0);
			String clienteString = settings.getString("cliente_objeto", "");
			JSONObject objetoCliente;
			try {
				objetoCliente = new JSONObject(clienteString);
			} catch (JSONException ex) {
				objetoCliente = new JSONObject();
			}
			String nome = "";
			try {
				// isNull is true both for an absent key and for a JSON null, so either case keeps
				// the empty default.
				if (!objetoCliente.isNull("nome")) {
					nome = objetoCliente.getString("nome");
				}
			} catch (JSONException ex) {
				nome = "";
			}
			String email = "";
			try {
				if (!objetoCliente.isNull("email")) {
					// An empty stored email is treated the same as a missing one, so every path
					// leaves either a non-empty email or "".
					if (!objetoCliente.getString("email").equalsIgnoreCase("")) {
						email = objetoCliente.getString("email");
					} else {
						email = "";
					}
				} else {
					email = "";
				}

			} catch (JSONException ex) {
				email = "";
			}
			nameInput.setText(nome);
			emailInput.setText(email);
		} else {
			// Logged-out users always start with blank name and email fields.
			nameInput.setText("");
			emailInput.setText("");
		}
		
		
		termsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
					// If the package lookup fails, appVersion keeps whatever value it had before,
					// which is null on the first tap.
					appVersion = RalratroPlazaApplication.appContext
							.getPackageManager()
							.getPackageInfo(RalratroPlazaApplication.appContext.getPackageName(), 0)
							.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					// nada a fazer
				}

                // Joins manufacturer, brand and model with slashes, in that order.
                deviceModel = String.format("%s/%s/%s", Build.MANUFACTURER, Build.BRAND, Build.MODEL);
                osVersion = Build.VERSION.RELEASE;

                AlertDialog.Builder dialogBuilder;
                dialogBuilder = new AlertDialog.Builder(ContatoActivity.this);
                dialogBuilder.setTitle(R.string.contato_informacoes_sistema);
                // The resource string receives platform, device model, OS release and app version,
                // in that order.
                String message = String.format(
                        ContatoActivity.this.getString(R.string.contato_mensagem_dialog_box),
                        platform, deviceModel, osVersion, appVersion);
                AlertDialog.Builder params = dialogBuilder;
                params.setMessage(message);
                params.setCancelable(true);
                dialogBuilder.setPositiveButton("OK", new CancelDialogClickListener());
                dialogBuilder.create().show();
            }
        });
	}

	/**
	 * Scrolls the form to the top so the error panel is in view. It fills that panel with the
	 * given text and adds a generic error snackbar.
	 */
	public void showError(String message) {

		// encaminha para o topo
		((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, 0);

		errorLayout.setVisibility(View.VISIBLE);
		errorText.setText(message);
		((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
		
		Snackbar.make(findViewById(R.id.contato_layout), R.string.erro_contato, Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Validates the form and sends it. The view argument is not read.
	 */
	public void enviarContato(View view) {
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		IntentHelper.hideKeyboard(this);
		
		// Clears any panel left from an earlier attempt before validating again.
		errorLayout.setVisibility(View.GONE);

		StringBuffer errorMsg = new StringBuffer("");
		ArrayList<String> errorList = new ArrayList<String>();

		String message = "";

		// When all six fields are blank, a single combined message replaces the per-field ones.
		// DDD and phone are checked with length() and are not trimmed, so spaces in them count as
		// input.
		if (nameInput.getText().toString().trim().length() == 0
				&& emailInput.getText().toString().trim().length() == 0
				&& phoneInput.length() == 0 && dddInput.length() == 0
				&& subjectInput.getText().toString().trim().length() == 0
				&& messageInput.getText().toString().trim().length() == 0) {
			errorList.add(getString(R.string.erro_contato_campos_vazios));
		} else {

			if (nameInput.getText().toString().trim().length() == 0)
				errorList.add(getString(R.string.nome_em_branco_contato));

			// A contact route is required: an email, or both DDD and phone. For example, a blank
			// email with DDD "21" and an empty phone adds this error.
			if (emailInput.getText().toString().trim().length() == 0
					&& (dddInput.length() == 0 || phoneInput.length() == 0))
				errorList
						.add(getString(R.string.email_ou_telefone_em_branco_contato));

			if (subjectInput.getText().toString().trim().length() == 0)
				errorList.add(getString(R.string.assunto_em_branco_contato));

			if (messageInput.getText().toString().trim().length() == 0)
				errorList.add(getString(R.string.mensagem_em_branco_contato));

		}

		// Joins the errors with newlines, so ["a", "b"] becomes "a\nb" and a single error gets no
		// separator.
		for (int i = 0; i < errorList.size(); i++) {
			if (i == 0)
				errorMsg.append(errorList.get(i));
			else {
				errorMsg.append("\n");
				errorMsg.append(errorList.get(i));
			}
		}

		message = errorMsg.toString();
		// An empty joined message means no validation error was found.
		if (message.length() == 0) {

			if (RalratroPlazaApplication.isNetworkConnected()) {

				// The progress dialog is indeterminate and cannot be cancelled by the user. It
				// stays until a callback dismisses it.
				progressDialog = ProgressDialog.show(this, null,
						getString(R.string.enviando_contato), false, false);

				contactRequest = new ContactRequest(this,
						AccountPrefs.getCookie(this));

				// All text fields are trimmed before they are sent, including DDD and phone.
				contactRequest.name = nameInput.getText().toString().trim();
				contactRequest.email = emailInput.getText().toString().trim();
				contactRequest.phone = phoneInput.getText().toString().trim();
				contactRequest.ddd = dddInput.getText().toString().trim();
				contactRequest.subject = subjectInput.getText().toString()
						.trim();
				contactRequest.message = messageInput.getText().toString()
						.trim();
				// The terms checkbox decides whether device details go with the message.
				contactRequest.includeDevice = termsCheckBox.isChecked();
				contactRequest.start();
			} else {
			
				// When offline, only a snackbar is shown. No request is created and no progress
				// dialog is opened.
				Snackbar.make(findViewById(R.id.contato_layout), R.string.erro_conexao_contato, Snackbar.LENGTH_SHORT).show();
			}

		} else {
			showError(message);
		}
	}

	@Override
	public void conexaoRetornouComSucesso(ApiTask apiTask) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();

		// The task result is read as a Boolean. True shows the success snackbar and resets the
		// form; false shows the failure snackbar and keeps the input.
		boolean result = (Boolean) apiTask.getResult();
		if (result) {
			Snackbar.make(findViewById(R.id.contato_layout),
					R.string.contato_mensagem_enviada_sucesso, Snackbar.LENGTH_SHORT).show();
			// After a success the checkbox is unticked. Personal fields are cleared only for
			// logged-out users, so a logged-in user keeps the prefilled name and email.
			termsCheckBox.setChecked(false);
			if (AccountPrefs.isLoggedIn(this) == false) {
				SharedPreferences settings = getSharedPreferences("cliente", 0);
				String clienteString = settings.getString("cliente_objeto", "");
				JSONObject objetoCliente;
				try {
					objetoCliente = new JSONObject(clienteString);
				} catch (JSONException ex) {
					objetoCliente = new JSONObject();
				}

				nameInput.setText("");
				emailInput.setText("");
				phoneInput.setText("");
				dddInput.setText("");

			}

			// Subject and message are cleared after every successful send.
			subjectInput.setText("");
			messageInput.setText("");

		} else {
			Snackbar.make(findViewById(R.id.contato_layout),
					R.string.contato_mensagem_enviada_falha, Snackbar.LENGTH_SHORT).show();
		}

	}

	@Override
	public void conexaoRetornouComErro(ApiTask apiTask) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();

		// Error code -400 shows the server's own message. Any other code shows the generic
		// connection error.
		String message = getString(R.string.erro_conexao_contato);
		if (apiTask.error.getCode() == -400) {
			message = apiTask.error.getMessage();
		}
		
		showError(message);
	}
	
	@Override
	public void onDestroy() {
		// Cancels a request that is still pending before teardown, and drops the reference.
		if (null != contactRequest) {
			contactRequest.cancelRequest();
			contactRequest = null;
		}
		super.onDestroy();
	}

}
