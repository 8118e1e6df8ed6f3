/*
 * Shows the customer's consent state for up to four partner integrations (nepos, foodstop,
 * scardlet, tagme) and handles the result of revoking one. loadPartners reads each partner's
 * identity object from the customer's JSON data, picks the later of its accepted and revoked
 * dates, and adds one row per partner to listContainer. Rows still authorized get a revoke button
 * wired to RevokePartnerClickListener. The request's outcome comes back through the two
 * RequestListener callbacks, which close progressDialog, log an analytics event, and then rebuild
 * the list or show a dialog. pendingRequest and progressDialog are shared with onDestroy, which
 * cancels the one and dismisses the other.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.RequestListener;
import app.api.request.TermRevokeRequest;
import app.api.request.ApiTask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import app.model2.Customer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.ui3.PartnerDialogListener;
import app.ui3.RevokePartnerClickListener;
import app.ui3.BaseActivity;
import app.ui3.DialogClickHandler;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.util.DateFormatter;

public class ParceirosActivity extends BaseActivity implements RequestListener
{
    public static final int INITIAL_STATE = 0;

    /* Elemento que possui os dados do parceiro */
    public LinearLayout listContainer;

    /**
     * Revoke request still in flight, if any; onDestroy cancels it only when it is non-null.
     */
    public TermRevokeRequest pendingRequest;
    /**
     * Loading dialog for a revoke; both callbacks call isShowing on it without a null check, so it
     * must be set before any request answers.
     */
    public ProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parceiros);

        // listContainer must be bound here before loadPartners runs, because loadPartners clears
        // it and adds rows to it.
        listContainer = findViewById(R.id.parceiros_lista);
        loadPartners();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // ga
        Analytics.trackScreen(this, getString(R.string.ga_parceiros));
    }

    @Override
    public final void onDestroy()
    {
        // cancelando requests pendentes
        if (this.pendingRequest != null)
            this.pendingRequest.cancelRequest();
        if (this.progressDialog != null)
            this.progressDialog.dismiss();

        super.onDestroy();
    }

    public final void loadPartners()
    {
        // Clearing first lets the list be rebuilt after a successful revoke without leaving
        // duplicate rows.
        listContainer.removeAllViews();
        Customer cliente = new Customer(this);
        boolean adicionouAlgumDado = false;

        // nepos
        if (temDadosNepos(cliente))
        {
            // Nepos is the only partner whose dates come from Customer getters rather than
            // lerDataTermo, and its string resources are referenced directly instead of looked up
            // by name.
            adicionarDadosParceiro(R.string.nepos_nome,
                    R.string.nepos_parceiro,
                    R.string.nepos_dados,
                    cliente.getTermAcceptedDate(),
                    cliente.getTermRevokedDate(),
                    "/api/v1/nepos/revogar.json");

            adicionouAlgumDado = true;
        }

        // onyo_web - foodstop
        int foodstopNome = getResources().getIdentifier("foodstop_nome", "string", getPackageName());
        int foodstopParceiro = getResources().getIdentifier("foodstop_parceiro", "string", getPackageName());
        int foodstopDados = getResources().getIdentifier("foodstop_dados", "string", getPackageName());

        if (temDadosOnyo(cliente) && foodstopNome != 0 && foodstopParceiro != 0)
        {
            adicionarDadosParceiro(foodstopNome,
                    foodstopParceiro,
                    foodstopDados,
                    lerDataTermo(cliente, "identidade_onyo_web", "termo_aceito_em"),
                    lerDataTermo(cliente, "identidade_onyo_web", "termo_revogado_em"),
                    "/api/v2/integracao/redirecionamento/onyo_web/revogar.json");

            adicionouAlgumDado = true;
        }

        // scardlet
        int scardletNome = getResources().getIdentifier("scardlet_nome", "string", getPackageName());
        int scardletParceiro = getResources().getIdentifier("scardlet_parceiro", "string", getPackageName());
        int scardletDados = getResources().getIdentifier("scardlet_dados", "string", getPackageName());

        if (temDadosScardlet(cliente) && scardletNome != 0 && scardletParceiro != 0)
        {
            adicionarDadosParceiro(scardletNome,
                    scardletParceiro,
                    scardletDados,
                    lerDataTermo(cliente, "identidade_scardlet", "termo_aceito_em"),
                    lerDataTermo(cliente, "identidade_scardlet", "termo_revogado_em"),
                    "/api/v2/integracao/redirecionamento/scardlet/revogar.json");

            adicionouAlgumDado = true;
        }

        // tagMe
        int tagmeNome = getResources().getIdentifier("tagme_nome","string",getPackageName());
        int tagmeParceiro = getResources().getIdentifier("tagme_parceiro","string",getPackageName());
        int tagmeDados = getResources().getIdentifier("tagme_dados","string",getPackageName());
        if (temDadosTagme(cliente) && tagmeNome != 0 && tagmeParceiro != 0) {
            adicionarDadosParceiro(tagmeNome,
                    tagmeParceiro,
                    tagmeDados,
                    lerDataTermo(cliente, "identidade_tagme", "termo_aceito_em"),
                    lerDataTermo(cliente, "identidade_tagme", "termo_revogado_em"),
                    "/api/v2/integracao/redirecionamento/tagme/revogar.json");

            adicionouAlgumDado = true;
        }

        /* Preenche lista vazia */
        if (!adicionouAlgumDado)
        {
            /* Preenchendo e mostrando lista vazia */
            LinearLayout l = findViewById(R.id.lista_vazia_layout);
            // The empty-state layout is only made visible here; nothing in this method hides it
            // again when rows exist.
            l.setVisibility(View.VISIBLE);
            TextViewCustomFont texto_lista_vazia = l.findViewById(R.id.lista_vazia_texto);
            texto_lista_vazia.setText(R.string.lista_parceiro_lista_vazia);
            ImageView img_lista_vazia = l.findViewById(R.id.lista_vazia_img);
            img_lista_vazia.setImageDrawable(getDrawable(R.drawable.icone_lista_vazia));
        }
    }

    /**
     * Returns true only when identidade_nepos is present and holds at least one non-null term
     * date. isNull treats a missing key and a JSON null the same, and a JSONException yields
     * false. The next three methods follow the same pattern for their own identity keys.
     */
    private boolean temDadosNepos(Customer cliente)
    {
        try
        {
            if (!cliente.data.isNull("identidade_nepos"))
            {
                JSONObject dados = cliente.data.getJSONObject("identidade_nepos");
                if (!dados.isNull("termo_aceito_em") || !dados.isNull("termo_revogado_em"))
                    return true;
            }
        }
        catch (JSONException ignored)
        {
        }
        return false;
    }


    private boolean temDadosOnyo(Customer cliente)
    {
        try
        {
            if (!cliente.data.isNull("identidade_onyo_web"))
            {
                JSONObject dados = cliente.data.getJSONObject("identidade_onyo_web");
                if (!dados.isNull("termo_aceito_em") || !dados.isNull("termo_revogado_em"))
                    return true;
            }
        }
        catch (JSONException ignored)
        {
        }
        return false;
    }

    private boolean temDadosScardlet(Customer cliente)
    {
        try
        {
            if (!cliente.data.isNull("identidade_scardlet"))
            {
                JSONObject dados = cliente.data.getJSONObject("identidade_scardlet");
                if (!dados.isNull("termo_aceito_em") || !dados.isNull("termo_revogado_em"))
                    return true;
            }
        }
        catch (JSONException ignored)
        {
        }
        return false;
    }

    private boolean temDadosTagme(Customer cliente)
    {
        try
        {
            if (!cliente.data.isNull("identidade_tagme"))
            {
                JSONObject dados = cliente.data.getJSONObject("identidade_tagme");
                if (!dados.isNull("termo_aceito_em") || !dados.isNull("termo_revogado_em"))
                    return true;
            }
        }
        catch (JSONException ignored)
        {
        }
        return false;
    }

    // le a data do termo da identidade; sem data ou com erro devolve a data zero (epoch)
    private Date lerDataTermo(Customer cliente, String identidade, String campo)
    {
        try
        {
            // A missing identity or field falls through to the epoch default, so a partner with
            // only a revocation date compares as revoked in adicionarDadosParceiro.
            if (!cliente.data.isNull(identidade))
            {
                JSONObject dados = cliente.data.getJSONObject(identidade);
                if (!dados.isNull(campo))
                    return DateFormatter.parseDate(dados.getString(campo));
            }
        }
        catch (JSONException | ParseException ignored)
        {
        }
        return new Date(0L);
    }

    public final void adicionarDadosParceiro(int nomeResId, int parceiroResId, int dadosResId, Date dataAceitacao, Date dataRevogacao, String caminhoRevogar)
    {
        // Whichever date is strictly later decides the state. If acceptance is later, the row is
        // authorized and shows the acceptance date. If the dates are equal, or both fell back to
        // the epoch, the row is treated as revoked and shows the revocation date.
        if (dataAceitacao.after(dataRevogacao))
        {
            // Formatting uses the device's default locale and time zone, giving text such as
            // 05/03/2021.
            String data = new SimpleDateFormat("dd/MM/yyyy").format(dataAceitacao);
            adicionarCelula(getString(nomeResId), getString(parceiroResId), data, getString(dadosResId), caminhoRevogar, true);
        }
        else
        {
            String data = new SimpleDateFormat("dd/MM/yyyy").format(dataRevogacao);
            adicionarCelula(getString(nomeResId), getString(parceiroResId), data, getString(dadosResId), caminhoRevogar, false);
        }
    }

    public final void adicionarCelula(String nome, String titulo, String data, String dados, String caminhoRevogar, boolean autorizado)
    {
        int parceiroAutorizacaoId;
        // The row is inflated with the container as parent so its layout params are resolved.
        // attachToRoot is false, so it is added explicitly on the next line, and rows keep their
        // call order.
        View row = getLayoutInflater().inflate(R.layout.parceiros_celula, listContainer, false);
        listContainer.addView(row);

        // preenchendo titulo
        TextViewCustomFont textView2 = row.findViewById(R.id.parceiro_titulo);
        textView2.setText(titulo);

        // preenchendo subtitulo
        textView2 = row.findViewById(R.id.parceiro_subtitulo);
        textView2.setText(nome);

        // trabalhando com a autorizacao
        ImageView parceiroAutorizacaoImg = row.findViewById(R.id.parceiro_autorizacao_image);
        parceiroAutorizacaoId = R.id.parceiro_autorizacao;
        TextView parceiro_autorizacao = row.findViewById(parceiroAutorizacaoId);
        // caso seja autorizado preencher o textview, senão esconder o botão e
        // preencher o  textview de uma forma personalizada
        ButtonCustomFont parceiroRevokeBtn = row.findViewById(R.id.parceiro_revogar);
        if (autorizado)
        {
            parceiroAutorizacaoImg.setImageDrawable(getDrawable(R.drawable.ic_button_check));
            parceiro_autorizacao.setText(getString(R.string.parceiro_autorizado_em, data));

            parceiroRevokeBtn.setVisibility(View.VISIBLE);
            // The click listener receives the title, name and revoke path. Only authorized rows
            // get a listener, because revoked rows hide the button.
            parceiroRevokeBtn.setOnClickListener(new RevokePartnerClickListener(this, titulo, nome, caminhoRevogar));
        }
        else
        {
            parceiroAutorizacaoImg.setImageDrawable(getDrawable(R.drawable.ic_button_wrong));
            parceiro_autorizacao.setText(getString(R.string.parceiro_revogado_em, data));
            // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
            parceiroRevokeBtn.setVisibility(View.GONE);
        }

        // texto de descricao que é comum independente de quem virá
        // para todos os parceiros
        TextView descricao = row.findViewById(R.id.parceiro_dados_descricao);
        descricao.setText(dados);
    }


    public final void trackRevokeResult(TermRevokeRequest request, boolean estaAutorizado)
    {
        // The request's motivo field is logged as the item type of the event.
        String parceiro = request.motivo;

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_parceiro)));
        // estaAutorizado is passed as true by the success callback and false by the error
        // callback, so it records whether the revoke call succeeded.
        bundle.putString("sucesso", getString(estaAutorizado ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao));
        bundle.putString("item_tipo", truncateText(parceiro));
        analytics.logEvent("excluir_item_concluido", bundle);
    }

    /* Implementacao da interface do listener */

    @Override
    public final void conexaoRetornouComSucesso(ApiTask request)
    {
        // Remover dialog de carregamento
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // The analytics event is logged before the returned customer is handled, so it is recorded
        // even if that result is then shown as already revoked.
        trackRevokeResult((TermRevokeRequest) request, true);
        Customer c = (Customer) request.getResult();
        // The customer returned by the request is saved before loadPartners runs, and loadPartners
        // rebuilds the rows from a new Customer(this).
        c.save(this);

        // tratar com o status 208
        if (request.statusCode == 208)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.actionbar_aviso);
            builder.setMessage(R.string.erro_ja_revogado);
            builder.setPositiveButton(R.string.ok, new DialogClickHandler(2, this));
            builder.setCancelable(false);
            Dialog alertDialog = builder.create();
            alertDialog.show();
        }
        else
            loadPartners();
    }


    @Override
    public final void conexaoRetornouComErro(ApiTask request)
    {
        // Remover dialog de carregamento
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        trackRevokeResult((TermRevokeRequest) request, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.actionbar_aviso);
        // The dialog text is the error message carried by the request itself.
        builder.setMessage(request.error.getMessage());

        // Only error code -401 sets the flag passed to PartnerDialogListener; every other code
        // passes false.
        boolean finalizarApp = (request.error.getCode() == -401);
        builder.setPositiveButton(R.string.ok, new PartnerDialogListener(this, finalizarApp));

        // Not cancellable, so the dialog can only be closed through the listener's OK button.
        builder.setCancelable(false);
        Dialog alertDialog = builder.create();
        alertDialog.show();
    }

}
