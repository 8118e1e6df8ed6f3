/*
 * Warns that a customer is already registered and sends the user to log in. On "continue" it opens
 * the login screen with request code 1. After a successful login it returns RESULT_OK with the
 * stored session cookie under "tokenUsuario". Any other login result just finishes the screen,
 * leaving the default RESULT_CANCELED.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;
import br.com.ralratro.mobitsplaza.LoginNtkActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;

public class AlertaClienteExistenteActivity extends BaseActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alerta_cliente_existente);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(this, this.getString(R.string.ga_alerta_cpf_ja_cadastrado_parceiro_estacionamento));
    }

    public void onClickContinuar(View v) {
        // Starts the class of whatever screenFactory resolves for LoginNtkActivity, which need not be
        // LoginNtkActivity itself.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(LoginNtkActivity.class).getClass());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results for other request codes are ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent retorno = new Intent();
                // The cookie is read after the login screen has returned, so it is the session
                // that login has just stored.
                retorno.putExtra("tokenUsuario", AccountPrefs.getCookie(this));
                setResult(RESULT_OK, retorno);
                finish();
            } else {
                finish();
            }
        }
    }
}
