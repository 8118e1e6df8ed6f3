/*
 * Shows the details of one coupon and lets the user redeem it, with each server result arriving
 * through the two RequestListener callbacks. onCreate reads the coupon and flags from the Intent
 * and picks one of three paths: a deep link fetches the coupon by key, a push notification fetches
 * it by id, and otherwise the coupon from the extras is shown directly. Redeeming may first detour
 * through the account screen (request code 4000), a points confirmation dialog or the intervention
 * screen (code 1); onActivityResult resumes the flow from those. A successful redeem opens
 * CupomActivity (code 2). The progress dialog and the three request fields are shared state that
 * the callbacks and onDestroy close down.
 */
package br.com.ralratro.mobitsplaza;

import app.analytics.Analytics;
import app.api.request.ApiTask;
import app.api.request.CouponByKeyRequest;
import app.api.request.CouponDetailRequest;
import app.api.request.CouponRedeemRequest;
import app.api.request.RequestListener;
import app.model2.Coupon;
import app.model2.Coupon2;
import app.navigation.AccountPrefs;
import app.parking.ui.ActivityCancelDispatcher;
import app.parking.ui.CancelDispatcher;
import app.parking.ui.DialogActionListener;
import app.shopping.lists.FeaturedCouponAdapter;
import app.ui3.BaseActivity;
import app.ui3.CancelCupomDialogListener;
import app.ui3.CupomCancelListener;
import app.ui3.CupomDialogClickListener;
import app.ui3.CupomSnackbarCallback;
import app.ui3.DismissDialogClickListener;
import app.util.TextFormatter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the network listener for its own requests, as the detail fragment's listener, and as the
 * click target for the featured coupon list.
 */
public class VerCupomActivity extends BaseActivity
        implements RequestListener, VerCupomFragment.CupomListener,
        FeaturedCouponAdapter.OnCouponClickListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Each flag is read only from the Intent in onCreate; the deep-link flag wins over the push
     * flag when both are set.
     */
    public boolean veioDePush;
    public boolean veioDeDeep;
    public ProgressDialog progressDialog;
    /**
     * Replaced by the server result after a fetch; the redeem, back and menu logic all read this
     * field, so it must be set before any of them runs.
     */
    public Coupon cupom;
    /**
     * Passed to the detail fragment and raised each time a featured coupon is opened from this
     * screen, then forwarded to the new screen.
     */
    public int contador;
    public CouponDetailRequest buscarCupomRequest;
    public CouponByKeyRequest buscarDeepLinkRequest;
    public CouponRedeemRequest emitirCupomRequest;
    public boolean veioDeCampanha;
    /**
     * Lets the anonymous dialog listener in the session-expired branch pass this activity, where a
     * bare this would be the listener itself.
     */
    public VerCupomActivity self = this;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ver_cupom);

        // Stays empty when the activity was started without an Intent.
        String textoNotificacao = "";

        Intent intent = getIntent();
        if(intent != null)
        {
            // The coupon passed in must carry a key for the deep-link path or an id for the push
            // path, because iniciarBusca reads one of them.
            this.cupom = intent.getParcelableExtra("cupom");
            this.veioDePush = intent.getBooleanExtra("veioDePush", false);
            this.veioDeDeep = intent.getBooleanExtra("veioDeDeep", false);
            this.veioDeCampanha = intent.getBooleanExtra("veioDeCampanha", false);
            this.contador = intent.getIntExtra("contador", 0);

            textoNotificacao = intent.getStringExtra("textoNotificacao");
        }

        if (this.veioDeDeep)
        {
            //Tratar deeplink buscando pela chave
            iniciarBusca();
        }
        else if(this.veioDePush)
        {
            //Enviar dados do Google analytics
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_notificacao)));
            params.putString("mensagem", truncateText(textoNotificacao));
            analytics.logEvent("abrir_notificacao", params);

            //Tratar notificacao buscando pela id
            iniciarBusca();
        }
        else
        {
            // No network call on this path; the coupon from the extras is shown exactly as passed.
            mostrarDetalhes();
        }
    }

    /**
     * Starts exactly one fetch, chosen by the same flag as onCreate, and blocks the screen until
     * conexaoRetornouComSucesso or conexaoRetornouComErro dismisses the dialog.
     */
    public final void iniciarBusca()
    {
        if (this.veioDeDeep)
        {
            this.buscarDeepLinkRequest = new CouponByKeyRequest(this, AccountPrefs.getCookie(this), this.cupom.chave);
            this.progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
            // The dialog cannot be cancelled with the back key, so its cancel listener runs only
            // if the dialog is cancelled from code.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setOnCancelListener(new CupomCancelListener(this));
            this.buscarDeepLinkRequest.start();
        } else
        {
            this.buscarCupomRequest = new CouponDetailRequest(this, AccountPrefs.getCookie(this), this.cupom.id);
            this.progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setOnCancelListener(new ActivityCancelDispatcher(this, 1));
            this.buscarCupomRequest.start();
        }
    }

    /**
     * The result comes back asynchronously through the listener callbacks, which dismiss the
     * progress dialog and either open the issued coupon or show an error.
     */
    public final void emitirCupom()
    {
        // The coupon id is sent as its decimal string, for example id 42 becomes "42".
        this.emitirCupomRequest = new CouponRedeemRequest(this, this, AccountPrefs.getCookie(this), String.valueOf(cupom.id));
        this.emitirCupomRequest.start();
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnCancelListener(new CancelDispatcher(2, this));
    }

    public final void mostrarMensagem(String mensagem)
    {
        View layout = findViewById(R.id.ver_cupom_layout);
        // Anchored to the screen's root layout; CupomSnackbarCallback receives the dismissal
        // events.
        Snackbar sn = Snackbar.make(layout, mensagem, Snackbar.LENGTH_LONG);
        sn.addCallback(new CupomSnackbarCallback(this));
        sn.show();
    }

    public final void mostrarDetalhes()
    {
        // The fragment gets the current coupon and counter as arguments. Each call replaces the
        // fragment in the container.
        VerCupomFragment verCupomFragment = (VerCupomFragment) RalratroPlazaApplication.screenFactory.createFragment(VerCupomFragment.class);

        Bundle arguments = new Bundle();
        arguments.putParcelable("cupom", this.cupom);
        arguments.putInt("contador", this.contador);

        verCupomFragment.setArguments(arguments);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Replacing rather than adding keeps a single detail fragment in the container when a
        // fetch finishes after an earlier display; commit runs asynchronously.
        fragmentTransaction.replace(R.id.ver_cupom_detalhes_frag, verCupomFragment, null);
        fragmentTransaction.commit();
    }

    /**
     * Only the "va_rapido" intervention has its own screen; its RESULT_OK comes back as request
     * code 1 and triggers the redeem there. Any other intervention value redeems at once.
     */
    public final void abrirVaRapido()
    {
        if("va_rapido".equals(this.cupom.intervencao))
        {
            Class<?> cls = RalratroPlazaApplication.screenFactory.createActivity(IntervencaoVaRapidoActivity.class).getClass();
            Intent i = new Intent(getApplicationContext(),cls);
            i.putExtra("cupom", this.cupom);
            startActivityForResult(i, 1);
        }
        else
        {
            this.emitirCupom();
        }
    }

    /**
     * Returns true when there is no coupon or its intervention type is null or empty. Otherwise it
     * looks up a per-customer flag for that intervention.
     */
    public final boolean cupomAutorizado()
    {
        if(this.cupom != null)
        {
            String tipo = this.cupom.intervencao;
            if (tipo != null && !tipo.isEmpty())
            {
                //recupera do shared preferences o id do cliente
                SharedPreferences prefs = getSharedPreferences("cliente", Context.MODE_PRIVATE);
                JSONObject clienteJson;
                try {
                    // When no customer object is stored, the default string fails to parse and the
                    // customer becomes an empty JSON object.
                    clienteJson = new JSONObject(prefs.getString("cliente_objeto", ""));
                } catch (JSONException ignore) {
                    clienteJson = new JSONObject();
                }

                int clienteId = 0;
                // A missing or non-numeric id leaves the id at 0, so the lookup then uses the
                // preferences file named "0".
                try { clienteId = clienteJson.getInt("id"); } catch (JSONException ignore) {}

                SharedPreferences prefsCliente = getSharedPreferences(String.valueOf(clienteId), Context.MODE_PRIVATE);
                // Example: customer id 57 and intervention "va_rapido" read key
                // "autorizouCuponagem_va_rapido" from preferences file "57", defaulting to false.
                return prefsCliente.getBoolean("autorizouCuponagem_"+ this.cupom.intervencao, false);
            }
        }

        return true;
    }

    /**
     * Logs the start of a redeem, then takes one path. A logged-out user goes to the account
     * screen first, and the flow resumes in onActivityResult under code 4000. A loyalty coupon
     * asks for confirmation. Any other coupon redeems directly or goes through its intervention
     * first.
     */
    @Override
    public final void onResgatarCupom(Coupon couponDAO)
    {
        //Enviar dados do Google analytics
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_cupom)));
        params.putString("item_id", truncateText(String.valueOf(couponDAO.id)));
        params.putString("item_nome", truncateText(couponDAO.name));
        analytics.logEvent("emitir_item_iniciado", params);

        if (!AccountPrefs.isLoggedIn(this))
        {
            Class<?> cls = RalratroPlazaApplication.screenFactory.createActivity(CadastrarContaActivity.class).getClass();
            Intent i = new Intent(getApplicationContext(),cls);
            i.putExtra("index_tela", 108);
            startActivityForResult(i, 4000);
        }
        else if (couponDAO.isFidelidade())
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(TextFormatter.format(getString(R.string.resgatar_cupom)));
            // The points shown come from the activity's coupon field, not from the argument.
            String messagem = String.format(getString(R.string.usar_pontos_fidelidade), cupom.getPontos());
            ad.setCancelable(false);
            ad.setMessage(messagem);
            ad.setNegativeButton(R.string.nao, new CancelCupomDialogListener());
            // What Yes does is decided by CupomDialogClickListener with code 1.
            ad.setPositiveButton(R.string.sim, new CupomDialogClickListener(this, 1));
            ad.show();
        }
        else
        {
            // An unauthorized coupon goes to abrirVaRapido, which still redeems directly unless
            // the intervention is "va_rapido".
            if(!cupomAutorizado())
            {
                abrirVaRapido();
            }else{
                emitirCupom();
            }
        }
    }

    @Override
    public final void onBackPressed()
    {
        // Set before either branch, so the caller receives RESULT_OK whether the screen closes
        // through the dialog or through the default back handling.
        setResult(Activity.RESULT_OK);

        String tipoCupom = this.cupom.tipo;
        // Leaving an unredeemed instantaneous coupon asks for confirmation first. Yes closes the
        // dialog and finishes; No only dismisses the dialog.
        if(tipoCupom.equals("instantaneo") && !this.cupom.resgatado)
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(getString(R.string.titulo_alerta_cupom_instantaneo));
            ad.setMessage(getString(R.string.alerta_cupom_instantaneo));
            ad.setPositiveButton(getString(R.string.sim), (dialog, which) -> { dialog.cancel(); finish(); });
            ad.setNegativeButton(getString(R.string.nao),new DismissDialogClickListener(0));
            ad.show();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy()
    {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        if (this.progressDialog != null)
        {
            this.progressDialog.dismiss();
        }

        // Each request that was created is cancelled before the activity goes away.
        if (this.buscarCupomRequest != null)
        {
            this.buscarCupomRequest.cancelRequest();
        }

        if (this.buscarDeepLinkRequest != null)
        {
            this.buscarDeepLinkRequest.cancelRequest();
        }

        if (this.emitirCupomRequest != null)
        {
            this.emitirCupomRequest.cancelRequest();
        }

        super.onDestroy();
    }

    @Override
    public final void onCupomStarted()
    {
    }

    @Override
    public final void onReturnFromBackground()
    {
    }

    @Override
    public final void onCupomDestroyed()
    {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 comes from the intervention screen, 2 from CupomActivity and 4000 from the
        // account screen; other codes return without further work.
        switch (requestCode)
        {
            // Case 1 has no break of its own and continues into case 2's break, so both codes go
            // on to the result-code check after the switch.
            case 1:
                if(resultCode == Activity.RESULT_OK)
                {
                    emitirCupom();
                }
            case 2:
                break;
            case 4000:
                if (resultCode != Activity.RESULT_OK)
                {
                    return;
                }

                // After login the coupon is either redeemed at once or sent through its
                // intervention, using the same authorization check as onResgatarCupom.
                if(cupomAutorizado())
                {
                    this.emitirCupom();
                }
                else
                {
                    abrirVaRapido();
                }

                return;
            default:
                return;
        }

        // A result code of 2 from the child screen closes this screen too and passes RESULT_OK to
        // its caller.
        if (resultCode == 2)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Hides the progress dialog, then reacts according to which request failed. Redeem failures
     * map to a connectivity message, the server's own message (-400), a session-expired dialog
     * (-401) or a generic message. A failed fetch shows a blocking dialog.
     */
    @Override
    public final void conexaoRetornouComErro(ApiTask request)
    {
        if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
        {
            this.progressDialog.dismiss();
        }
        if ((request instanceof CouponRedeemRequest))
        {
            // Codes -1000 and -1002 share one branch, and only this branch logs the failed redeem
            // to analytics.
            if ((request.error.getCodigo() == -1000) || (request.error.getCodigo() == -1002))
            {
                Bundle params = new Bundle();
                params.putString("categoria", truncateText(getString(R.string.ga_cupom)));
                params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
                params.putString("mensagem", truncateText(request.error.getMensagem()));
                analytics.logEvent("emitir_item_concluido", params);

                mostrarMensagem(getString(R.string.sem_internet_lista));
            }
            else if (request.error.getCodigo() == -400)
            {
                mostrarMensagem(request.error.getMensagem());
            }
            else if (request.error.getCodigo() == -401)
            {
                AlertDialog.Builder a = new AlertDialog.Builder(this);
                a.setTitle(R.string.aviso);
                a.setMessage(R.string.erro_sessao_expirada);

                a.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        tratarSessaoExpirada(self);
                    }
                });
                a.setCancelable(false);
                a.show();
                // The logout runs as soon as the dialog is shown, not when the user presses OK; OK
                // then hands this activity to tratarSessaoExpirada.
                AccountPrefs.logout(this);
            }
            else
            {
                mostrarMensagem(getString(R.string.erro_resgatar_cupom));
            }
        }
        // A separate if-chain from the redeem check above; a redeem request matches neither branch
        // here.
        if ((request instanceof CouponByKeyRequest))
        {
            AlertDialog.Builder sem_conexao = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            sem_conexao.setTitle(getString(R.string.aviso));
            sem_conexao.setMessage(getString(R.string.erro_buscar_cupom));
            sem_conexao.setCancelable(false);
            // What the button does is decided by CupomDialogClickListener with code 0, while the
            // id-based fetch below uses DialogActionListener with code 4.
            sem_conexao.setPositiveButton(android.R.string.yes, new CupomDialogClickListener(this, 0));
            sem_conexao.create().show();
        }
        else if ((request instanceof CouponDetailRequest))
        {
            AlertDialog.Builder a = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            a.setTitle(getString(R.string.aviso));
            a.setMessage(getString(R.string.erro_buscar_cupom));
            a.setCancelable(false);
            a.setPositiveButton(android.R.string.yes, new DialogActionListener(4, this));
            a.create().show();
        }
    }

    /**
     * Hides the progress dialog, then handles the result by type. Either fetch replaces the coupon
     * field and redisplays the fragment. A redeem logs success and opens the issued coupon.
     */
    @Override
    public final void conexaoRetornouComSucesso(ApiTask request)
    {
        if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
        {
            this.progressDialog.dismiss();
        }
        if ((request instanceof CouponByKeyRequest))
        {
            this.cupom = ((Coupon) request.getResult());

            // Only the deep-link path logs a view event, because this request is started only when
            // that flag is set.
            if (this.veioDeDeep)
            {
                Bundle params = new Bundle();
                params.putString("categoria", truncateText(getString(R.string.ga_categoria_deeplink_analytics)));
                params.putString("item_tipo", truncateText(getString(R.string.ga_cupom)));
                params.putString("item_id", truncateText(String.valueOf(this.cupom.id)));
                analytics.logEvent("ver_item", params);
            }

            mostrarDetalhes();
        }
        else if ((request instanceof CouponDetailRequest))
        {
            this.cupom = ((Coupon) request.getResult());
            mostrarDetalhes();
        }
        else if ((request instanceof CouponRedeemRequest))
        {
            //Enviar dados do Google analytics
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_cupom)));
            params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
            // The id and name come from the coupon field, not from the issued result.
            params.putString("item_id", truncateText(String.valueOf(this.cupom.id)));
            params.putString("item_nome", truncateText(this.cupom.name));
            analytics.logEvent("emitir_item_concluido", params);

            Coupon2 cupomEmitido = (Coupon2) request.getResult();

            Class<?> cls = RalratroPlazaApplication.screenFactory.createActivity(CupomActivity.class).getClass();
            Intent i = new Intent(getApplicationContext(),cls);
            i.putExtra("cupomEmitido", cupomEmitido);
            i.putExtra("paraRestage", true);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The child's result arrives as request code 2, where a result code of 2 also closes
            // this screen.
            startActivityForResult(i, 2);

            // An instantaneous coupon closes this screen right after the issued coupon opens;
            // other types stay underneath.
            if(cupomEmitido.coupon.tipo.equals("instantaneo"))
            {
                finish();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // The campaign flag is checked first, so coming from a campaign always acts like the back
        // key, whatever the coupon type.
        if (item.getItemId() == android.R.id.home && this.veioDeCampanha)
        {
            onBackPressed();
            return true;
        }
        else if (item.getItemId() == android.R.id.home && this.cupom.tipo.equals("padrao"))
        {
            Class<?> cls = RalratroPlazaApplication.screenFactory.createActivity(ListarCuponsActivity.class).getClass();
            Intent main = new Intent(getApplicationContext(),cls);
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(main);
            finish();
            return true;
        }
        else if (item.getItemId() == android.R.id.home && this.cupom.tipo.equals("instantaneo"))
        {
            // Routing through onBackPressed makes Up show the same warning for an unredeemed
            // instantaneous coupon; other coupon types fall through to the default handling.
            onBackPressed();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the chosen featured coupon in a new instance of this activity on top of the current
     * one, keeping the campaign flag.
     */
    @Override
    public final void onCouponClick(Coupon couponDAO)
    {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_cupom)));
        params.putString("item_id", truncateText(String.valueOf(couponDAO.id)));
        params.putString("item_nome", truncateText(couponDAO.name));
        analytics.logEvent("selecionar_item_destaque", params);

        // Example: with a counter of 0, this screen moves to 1 and the new screen starts at 1; a
        // second click from here sends 2.
        this.contador++;

        Class<?> cls = RalratroPlazaApplication.screenFactory.createActivity(VerCupomActivity.class).getClass();
        Intent i = new Intent(this, cls);
        i.putExtra("cupom", couponDAO);
        i.putExtra("veioDeCampanha",this.veioDeCampanha);
        i.putExtra("contador", this.contador);
        startActivity(i);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Records a screen view named after the coupon type; a null or unknown type records
        // nothing.
        try {
            String tipoDeCupom = cupom.tipo;
            if (tipoDeCupom != null) {
                switch (tipoDeCupom) {
                    case "padrao":
                        Analytics.trackScreen(this, getString(R.string.ga_cupom));
                        break;
                    case "fidelidade":
                        Analytics.trackScreen(this, getString(R.string.ga_cupom_fidelidade));
                        break;
                    case "instantaneo":
                        Analytics.trackScreen(this, getString(R.string.ga_cupom_instantaneo));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ignore) {
            //Mostra uma mensagem padrao de excecao e fecha a activity
            Snackbar sn = Snackbar.make(findViewById(R.id.ver_cupom_detalhes_frag), R.string.erro_inesperado, Snackbar.LENGTH_SHORT);
            sn.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar sn, int event) {
                    if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                        finish();
                    }
                }
            });
            sn.show();
        }
    }
}
