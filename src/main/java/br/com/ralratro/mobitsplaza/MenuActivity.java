/*
 * Builds the menu header. It shows or hides the shopping logo from a boolean resource, wires the
 * account button to AccountMenuClickListener, and blurs a header background image when the layout
 * has a view for it. The header text is set by updateHeader from the login state. updateHeader
 * runs in onCreate and again in every onResume, so a login or logout done elsewhere shows on
 * return.
 */
package br.com.ralratro.mobitsplaza;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R.id;

import app.navigation.AccountPrefs;
import app.navigation.ImageBlur;

import app.ui3.AccountMenuClickListener;
import app.ui3.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends BaseActivity {

    /**
     * Cria a MenuActivity.
     * @param savedInstanceState
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_bottom);

        Boolean notificouOrigem = getIntent().getBooleanExtra("flag_navigate_parent_intent", false);
        // When opened with "flag_navigate_parent_intent", it only runs tratarSessaoExpirada and finishes.
        // The rest of onCreate still runs on this instance.
        if(notificouOrigem){
            tratarSessaoExpirada(this);
            finish();
        }

        View view = findViewById(R.id.cabecalho_layout);
        ImageView iconeShopping = (ImageView) view.findViewById(R.id.logo_shopping_conta_header);

        // Read from resources, so each build variant can turn the logo on or off.
        if(RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.icone_shopping_menu_lateral)) {
            iconeShopping.setVisibility(View.VISIBLE);
        } else {
            iconeShopping.setVisibility(View.GONE);
        }

        Button btContaClienteCabecalho = (Button) view.findViewById(R.id.entrar_minha_conta_button);
        btContaClienteCabecalho.setOnClickListener(new AccountMenuClickListener(this));

        //setting background blurred image
        int idImageview = getResources().getIdentifier("background_imageview", "id", getPackageName());
        if (idImageview > 0) {
            // imagem de fundo do cabeçalho
            Bitmap drawableBackground = BitmapFactory.decodeResource(getResources(), 2131231106);
            Bitmap novoBitmap = ImageBlur.blurBitmap(MenuActivity.this, drawableBackground);
            // If the blur yields null, the image view keeps whatever the layout gave it.
            if(null != novoBitmap) {
                ImageView imageView = (ImageView) view.findViewById(R.id.background_imageview);
                imageView.setImageDrawable(new BitmapDrawable(getResources(), novoBitmap));
            }
        }
        updateHeader();
    }

    @Override
    public final void onResume() {
        // Refreshing on every resume picks up login changes made in other screens.
        updateHeader();
        super.onResume();
    }

    /**
     * When logged in, it reads the customer JSON saved under "cliente_objeto" in the "cliente"
     * preferences, hides the subtitle and shows the name. When logged out, it shows the subtitle
     * and a placeholder built with the shopping nickname.
     */
    public final void updateHeader(){
        String nomeCliente = "";
        View view = findViewById(R.id.cabecalho_layout);
        TextView subtituloCliente = (TextView) view.findViewById(R.id.subtitulo_cliente_conta);
        TextView nomeClienteTxtView = (TextView) view.findViewById(R.id.nome_cliente_conta);
        Button btContaClienteCabecalho = (Button) view.findViewById(R.id.entrar_minha_conta_button);

        //setting app header text based on user account.
        if(AccountPrefs.isLoggedIn(this)) {
            final SharedPreferences pref = getSharedPreferences("cliente", 0);
            JSONObject cliente_obj;
            try {
                // A missing entry gives "", which fails to parse, so the object falls back to
                // empty and the name stays "".
                cliente_obj = new JSONObject(pref.getString("cliente_objeto", ""));
            } catch (JSONException e) {
               cliente_obj = new JSONObject();
            }

            btContaClienteCabecalho.setText(getResources().getString(R.string.botao_logado_view_header_menu_lateral));
            subtituloCliente.setVisibility(View.GONE);
            try{
                // isNull is true both for a missing key and for a JSON null, so either case leaves
                // the name empty.
                if(!cliente_obj.isNull("nome")){
                    nomeCliente = cliente_obj.getString("nome");
                };
            } catch(JSONException e){
                nomeCliente = "";
            }
            nomeClienteTxtView.setText(nomeCliente);

        } else {
            btContaClienteCabecalho.setText(getResources().getString(R.string.botao_deslogado_view_header_menu_lateral));
            subtituloCliente.setVisibility(View.VISIBLE);
            subtituloCliente.setText(getResources().getString(R.string.subtitulo_view_header_menu_lateral));
            nomeClienteTxtView.setText(getResources().getString(R.string.conta_view_header_placeholder, getResources().getString(R.string.apelido_shopping)));
        }
    }
}
