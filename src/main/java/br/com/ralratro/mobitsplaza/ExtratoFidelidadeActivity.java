/*
 * Loads the signed-in customer's loyalty statement and shows it on screen. onCreate starts a
 * LoyaltyStatementRequest with the stored cookie and shows a progress dialog, and the request
 * answers through the two RequestListener callbacks. On success the returned Customer is saved and
 * an ExtratoFidelidadeFragment goes into the extrato_frag container. The fragment gets no
 * arguments and builds its own Customer from the activity, so it depends on that save happening
 * first. On failure the error code picks the reaction: an expired-session alert with logout, the
 * offline layout, the server's message, or a generic message.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.analytics.Analytics;
import app.api.request.ApiTask;
import app.api.request.LoyaltyStatementRequest;
import app.api.request.RequestListener;
import app.model2.Customer;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;
import app.ui3.ExtratoCancelListener;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

public class ExtratoFidelidadeActivity extends BaseActivity implements RequestListener {
    
    public LoyaltyStatementRequest requisicao;
    public ProgressDialog progressDialog;
    
    /**
     * Lets the anonymous dialog listener pass the activity, since inside that listener this is the
     * listener itself.
     */
    public ExtratoFidelidadeActivity activity = this;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extrato_fidelidade);
        
        String cookie = AccountPrefs.getCookie(this);
        
        requisicao = new LoyaltyStatementRequest(this, cookie);
        // The request is started before the dialog is shown; its outcome arrives later through
        // conexaoRetornouComSucesso or conexaoRetornouComErro.
        requisicao.start();
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        // Back or an outside tap cancels the dialog, and the cancel is handed to
        // ExtratoCancelListener with this activity.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new ExtratoCancelListener(this));
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        
        Analytics.trackScreen(this, getString(R.string.ga_extrato_fidelidade));
    }
    
    @Override
    public final void onDestroy() {
        if (requisicao != null) {
            // Cancels the request this screen started before the activity is torn down.
            requisicao.cancelRequest();
            requisicao = null;
        }
        
        super.onDestroy();
    }
    
    @Override
    public final void conexaoRetornouComSucesso(ApiTask requisicao) {
        // Only loyalty statement results are handled; any other request type is ignored.
        if (requisicao instanceof LoyaltyStatementRequest) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            Customer fidelidade = (Customer) requisicao.getResult();
            // Must run before the fragment is created, because the fragment reads the customer
            // back from the activity rather than from arguments.
            fidelidade.save(this);
            
            ExtratoFidelidadeFragment frag = (ExtratoFidelidadeFragment) RalratroPlazaApplication.screenFactory.createFragment(ExtratoFidelidadeFragment.class);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.extrato_frag, frag);
            // The callback can arrive after the activity state was saved; a plain commit would
            // throw IllegalStateException in that case.
            ft.commitAllowingStateLoss();
        }
    }
    
    @Override
    public final void conexaoRetornouComErro(ApiTask requisicao) {
        
        if (requisicao instanceof LoyaltyStatementRequest) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            // Code -401 means the session expired. The alert cannot be dismissed by back or an
            // outside tap, and its OK button calls tratarSessaoExpirada. The logout below runs as
            // soon as the alert is shown, without waiting for OK.
            if (requisicao.error.getCode() == -401) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.aviso);
                alertDialogBuilder.setMessage(R.string.erro_sessao_expirada);
                alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        tratarSessaoExpirada(activity);
                    }
                });
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
                
                AccountPrefs.logout(this);
            }
            else if (requisicao.error.getCode() == -1000 || requisicao.error.getCode() == -1002) {
                // Codes -1000 and -1002 show the offline layout together with a short connection
                // message.
                findViewById(R.id.sem_internet_layout).setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(R.id.extrato_fidelidade_layout), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
            }
            else if (!requisicao.error.getMessage().equals("")) {
                Snackbar.make(findViewById(R.id.extrato_fidelidade_layout), requisicao.error.getMessage(), Snackbar.LENGTH_SHORT).show();
            } 
            else {
                Snackbar.make(findViewById(R.id.extrato_fidelidade_layout), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
