/*
 * Base screen for authorizing a partner: subclasses supply texts, image, analytics names, terms
 * URL and the authorize action, while this class builds the shared layout and flow. onCreate fills
 * title and description from the subclass's values, sends a user with no stored cookie to account
 * registration, and either hides the terms block or ties the authorize button to the terms
 * checkbox. The registration result then decides in onActivityResult whether the screen closes,
 * and the cancel, authorize and terms handlers each log an analytics event before acting.
 */
package app.ui3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.TermoDeUsoActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import app.analytics.Analytics;
import app.navigation.AccountPrefs;

abstract
public class PartnerAuthActivity extends BaseActivity {

    public abstract String getNomeTela();

    public abstract void loadImagem();

    public abstract void loadTextos();

    public abstract String getCategoria();

    public abstract String getItemNome();

    public abstract String getUrlTermo();

    public abstract boolean isCadastroCompleto();

    public abstract int getTelaIndex();

    public abstract void authorize();

    public abstract String getNomeParceiro();

    public abstract String getNomeTitulo();

    public abstract String getSobrenome();


    // region Event Handlers
    public void onClickCancelar(View view) {
        Bundle data = new Bundle();
        data.putString("categoria", this.getCategoria());

        // item_nome is added only when non-empty, so an empty name gives an event carrying just
        // the category.
        if (!this.getItemNome().isEmpty()) {
            data.putString("item_nome", this.getItemNome());
        }

        this.analytics.logEvent("cancelar_autorizar_parceiro", data);

        finish();
    }

    public void onClickAutorizar(View view) {
        Bundle data = new Bundle();
        data.putString("categoria", this.getCategoria());

        if (!this.getItemNome().isEmpty()) {
            data.putString("item_nome", this.getItemNome());
        }

        this.analytics.logEvent("autorizar_parceiro", data);

        // The event is logged before the subclass's authorize runs.
        authorize();
    }

    public void irParaTermoDeUso(View view) {
        Bundle data = new Bundle();
        data.putString("categoria", this.getCategoria());

        if (!this.getItemNome().isEmpty()) {
            data.putString("item_nome", this.getItemNome());
        }

        this.analytics.logEvent("exibir_termos", data);

        // The target class is taken from the object the screen factory creates, not from
        // TermoDeUsoActivity directly.
        Intent intent = new Intent(this.getApplicationContext(),
                RalratroPlazaApplication.screenFactory.createActivity(TermoDeUsoActivity.class).getClass());
        intent.putExtra("VERTERMO", true);
        intent.putExtra("URL", getUrlTermo());
        startActivity(intent);
    }
    // endregion

    // region Callbacks
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intervencao_parceiro);
        ImageView imagem = (ImageView) findViewById(R.id.intervencao_imagem);

        // loadImagem and loadTextos run after setContentView, so subclasses can look up views in
        // this layout.
        loadImagem();

        imagem.setBackground(getDrawable(2131230808));

        TextViewCustomFont titulo = (TextViewCustomFont) findViewById(R.id.instrucao_intervencao_titulo);

        loadTextos();

        // The title and description are formatted from string resources with the subclass's title
        // or partner name plus surname.
        String sTitulo = this.getString(R.string.intervencao_parceiro_titulo_masculino, this.getNomeTitulo(), this.getSobrenome());
        titulo.setText(sTitulo);

        TextViewCustomFont instrucao = (TextViewCustomFont) findViewById(R.id.instrucao_intervencao_descricao);
        String sInstrucao = this.getString(R.string.intervencao_parceiro_descricao, this.getNomeParceiro(), this.getSobrenome());
        instrucao.setText(sInstrucao);

        String cookie = AccountPrefs.getCookie(this);
        // An empty stored cookie opens registration with this screen's index and request code
        // 4000, whose result is handled in onActivityResult.
        if (cookie.equals("")) {
            Intent intent = new Intent(this.getApplicationContext(),
                    RalratroPlazaApplication.screenFactory.createActivity(CadastrarContaActivity.class).getClass());
            intent.putExtra("index_tela", getTelaIndex());
            this.startActivityForResult(intent, 4000);
        }

        final Button autorizar = (Button) findViewById(R.id.intervencao_autorizar);

        String urlTermo = this.getUrlTermo();

        // Without a terms URL the terms row is hidden and authorize is enabled at once; otherwise
        // the button follows the checkbox state on each click.
        if (urlTermo == null || urlTermo.equals("")) {
            LinearLayout termo = (LinearLayout) findViewById(R.id.termo_de_uso_layout);
            termo.setVisibility(View.GONE);
            autorizar.setEnabled(true);
        } else {
            final CheckBox checkBox = (CheckBox) findViewById(R.id.intervencao_termo_check);
            checkBox.setOnClickListener(new TermoCheckListener(autorizar, checkBox));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From registration: OK closes with RESULT_OK only when the subclass reports a complete
        // registration, otherwise the screen stays; cancel closes it; other result codes leave it
        // open.
        if (requestCode == 4000) {
            if (resultCode == Activity.RESULT_OK) {
                if (isCadastroCompleto()) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Screen tracking runs on every resume, using the subclass's screen name.
        Analytics.trackScreen(this, this.getNomeTela());
    }
    // endregion
}
