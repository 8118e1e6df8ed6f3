/*
 * Shows the detail screen for one store, which arrives as the "loja" intent extra. If that store
 * already has a name it is shown at once. Otherwise it is looked up in StoreDao, and if it is
 * absent there it is fetched from the server behind a progress dialog. The fetch reports back
 * through conexaoRetornouComSucesso or conexaoRetornouComErro. The cameFrom flags read from the
 * intent decide where Up navigation goes. The LojaFragment callbacks open the plan, coupon,
 * showcase and promotion screens, and onDestroy cancels any pending fetch.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.LoyaltyRequest;
import app.api.request.RequestListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import br.com.ralratro.mobitsplaza.db.StoreDao;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R.id;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import app.model2.Promotion;
import app.model2.Store2;

import app.navigation.AccountPrefs;

import app.ui3.BaseActivity;
import app.ui3.InviteShareClickListener;
import app.ui3.LojaCancelListener;

public class LojaActivity extends BaseActivity implements RequestListener, LojaFragment.FuncoesLojaListener {

    /**
     * Created anew by each showLojaFragment call; onActivityResult forwards results to it, so it
     * must be set before any result arrives.
     */
    public LojaFragment lojaFragment;

    /**
     * Starts as the intent's copy and is replaced by the database copy or the server result before
     * the fragment is built.
     */
    public Store2 loja;

    /**
     * Only created when the store is neither named in the intent nor found in the database; kept
     * so onDestroy can cancel it.
     */
    public LoyaltyRequest loadTask;
    /**
     * Only created on the server-fetch path, alongside loadTask; both connection callbacks dismiss
     * it.
     */
    public ProgressDialog progressDialog;

    /**
     * Origin flags default to false when the extra is missing; onOptionsItemSelected and
     * abrirPromocao branch on them.
     */
    public boolean cameFromPlanta;
    public boolean cameFromPromocao;
    public boolean cameFromPush;
    public boolean cameFromFavoritos;

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loja);

        Intent intent = getIntent();
        if(null != intent) {
            // A store with a null name is treated as partial, for example one carrying only an id
            // and plan position.
            loja = intent.getParcelableExtra("loja");

            cameFromPlanta      = intent.getBooleanExtra("veioDaPlanta",     false);
            cameFromPromocao    = intent.getBooleanExtra("veioDaPromo",     false);
            cameFromPush        = intent.getBooleanExtra("veioDePush",       false);
            cameFromFavoritos   = intent.getBooleanExtra("veioDeFavoritos",  false);

            final String textoNotificaoPush = intent.getStringExtra("textoNotificacao");

            // Without a "loja" extra no fragment is added, but the push analytics below still run.
            if(loja != null){
                if (loja.name != null){
                    showLojaFragment();
                } else {
                    StoreDao db = new StoreDao(getApplicationContext());
                    Store2 lojaNoDb = null;
                    try {
                        // A lookup exception is only printed, so lojaNoDb stays null and the store
                        // is fetched from the server instead.
                        lojaNoDb = db.find(loja.id);
                    } catch (ErroAoBuscarEntidadeException e) {
                        e.printStackTrace();
                    }

                    if(lojaNoDb != null){
                        //aqui temos uma loja no banco de dados e fazemos o merge das informações (as posições da planta)
                        if(cameFromPlanta){
                            // Only the plan coordinates from the intent overwrite the stored
                            // record; every other field keeps its database value.
                            lojaNoDb.posicaoX = loja.posicaoX;
                            lojaNoDb.posicaoY = loja.posicaoY;
                            //atualizando banco
                            try {
                                // lojaNoDb came from find, so update is the expected branch;
                                // insert only runs if this second lookup returns null.
                                if(db.find(lojaNoDb.id) != null) {
                                    db.update(lojaNoDb);
                                } else {
                                    db.insert(lojaNoDb);
                                }
                            } catch (ErroAoBuscarEntidadeException e) {
                                e.printStackTrace();
                            }
                        }
                        loja = lojaNoDb;
                        showLojaFragment();
                    } else {
                        // Indeterminate and cancellable; cancelling is handled by
                        // LojaCancelListener with this activity.
                        progressDialog = ProgressDialog.show(this,null, getString(R.string.carregando),true);
                        progressDialog.setCancelable(true);
                        progressDialog.setOnCancelListener(new LojaCancelListener(this));
                        //se o app chegou até aqui, significa que a loja não está no banco, devendo ser buscada no servidor
                        loadTask = new LoyaltyRequest(this, loja, AccountPrefs.getCookie(this));
                        loadTask.start();
                    }
                }
            }

            if(cameFromPush){
                Bundle bundle = new Bundle();
                // Both values pass through truncateText before being logged as the
                // "abrir_notificacao" event.
                bundle.putString("categoria", truncateText(getString(R.string.ga_notificacao)));
                bundle.putString("mensagem", truncateText(textoNotificaoPush));
                analytics.logEvent("abrir_notificacao", bundle);
            }

        }

    }

    /**
     * Passes the current loja to a factory-made LojaFragment and replaces the lojas_detalhes_frag
     * container. It uses commitAllowingStateLoss because it can run from a network callback after
     * the state is saved, where a plain commit would throw.
     */
    public final void showLojaFragment(){
        //Obtendo o fragment da loja.
        lojaFragment = (LojaFragment) RalratroPlazaApplication.screenFactory.createFragment(LojaFragment.class);

        Bundle args = new Bundle();
        args.putParcelable("loja", loja);
        lojaFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.replace(R.id.lojas_detalhes_frag, lojaFragment);
        trans.commitAllowingStateLoss();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_opcoes_convidar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem item_convidar = menu.findItem(R.id.menu_bt_convidar);
        // onPrepareOptionsMenu runs each time the menu is shown, so the invite item follows the
        // current loja, including after a server load.
        item_convidar.setVisible(loja != null && loja.alimentacao); // só mostra o ícone de convite para lojas de alimentação
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() == android.R.id.home){
            // Up from the plan reopens the plan with this store, and Up from a promotion just
            // closes. Up from favourites sets result code 4 and then falls through to the store
            // list like every other origin.
            if (cameFromPlanta){
                abrirPlanta(loja);
                finish();
                return true;
            } else if(cameFromPromocao) {
                finish();
                return true;
            } else if(cameFromFavoritos) {
                this.setResult(4);
            }

            //Inicia a tela de Lojas
            if(!loja.alimentacao) {
                Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarLojasActivity.class).getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("area", loja.area);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarLojasAlimentacaoActivity.class).getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("area", loja.area);
                startActivity(intent);
            }
            finish();

            return true;
        } else if (menuItem.getItemId() == R.id.menu_bt_convidar) {
            // The choice list comes from the escolher_convite array, and InviteShareClickListener
            // acts on the selected index.
            final String[] escolher_convite = getResources().getStringArray(R.array.escolher_convite);
            final AlertDialog.Builder chooserDialog = new AlertDialog.Builder(this);
            chooserDialog.setTitle(R.string.convidar);
            InviteShareClickListener listener = new InviteShareClickListener(this);
            AlertDialog.Builder params = chooserDialog;
            params.setItems(escolher_convite, listener);
            chooserDialog.create().show();

            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    //region FuncoesLojaListener
    @Override
    public final void abrirPlanta(Store2 loja) {
        //Inicia o plantaActivity.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(PlantaActivity.class).getClass());
        intent.putExtra("loja", loja);
        // CLEAR_TOP with SINGLE_TOP brings back an existing plan screen if one is in the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public final void abrirCupons(Store2 loja) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarCuponsTipoActivity.class).getClass());
        intent.putExtra("loja", loja);
        // veioDaLoja tells the opened screen that it was launched from a store.
        intent.putExtra("veioDaLoja", true);
        startActivity(intent);
    }

    @Override
    public final void abrirVitrine(Store2 loja) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarOfertasActivity.class).getClass());
        intent.putExtra("loja", loja);
        intent.putExtra("veioDaLoja", true);
        startActivity(intent);
    }

    @Override
    public final void abrirPromocao(Promotion promocao) {
        // When this screen was opened from a promotion, closing it returns there instead of
        // stacking a second promotion screen.
        if (cameFromPromocao) {
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(PromocaoActivity.class).getClass());
            intent.putExtra("promocao", promocao);
            intent.putExtra("veioDaLoja", true);
            startActivity(intent);
        }
    }

    @Override
    public final void atualizarFavoritos() {}
    //endregion

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the fragment before the base class.
        lojaFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void voltarDoBackground() {}

    @Override
    public final void conexaoRetornouComErro(ApiTask task) {
        // After dismissing the dialog, the activity closes when the snackbar is dismissed for any
        // reason, timeout or swipe alike.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Snackbar.make(findViewById(R.id.loja_layout), R.string.erro_buscar_dados_lojas, BaseTransientBottomBar.LENGTH_LONG)
            .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public final void onDismissed(Snackbar transientBottomBar, int event) {
                    finish();
                }
            })
            .show();
    }

    @Override
    public final void conexaoRetornouComSucesso(ApiTask task) {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The result replaces the partial loja so the fragment gets the full store.
        loja = (Store2) task.getResult();
        showLojaFragment();
    }

    @Override
    public final void onBackPressed() {
        // Back always reports RESULT_OK, unlike the Up-from-favourites path, which reports 4.
        this.setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        if (loadTask != null) {
            // Stops the pending fetch so its result is not delivered after destruction.
            loadTask.cancelRequest();
            loadTask = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismissing here keeps the dialog window from outliving the activity.
            progressDialog.dismiss();
        }

        super.onDestroy();
    }
}
