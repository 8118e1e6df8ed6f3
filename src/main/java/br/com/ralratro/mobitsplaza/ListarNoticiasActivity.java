/*
 * Loads news on a NewsFetchThread, which hands its result to NoticiasHandler as a Message. The
 * handler discards results from a load that was abandoned, stores the result in resultadoPendente
 * while the activity is paused, and replays it from onResume. A successful result either shows the
 * empty view or puts a ListarNoticiasFragment in the container. Error code -1002 shows the
 * no-internet view, and any other failure shows a snackbar. When a news item is picked in the
 * fragment, it comes back through NoticiaSelectionListener and opens NoticiaActivity.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.api.request.NewsFetchThread;
import app.model2.News;
import app.ui3.BaseActivity;
import app.ui3.ListarNoticiasCancelListener;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.analytics.Analytics;

public class ListarNoticiasActivity extends BaseActivity implements ListarNoticiasFragment.NoticiaSelectionListener {

    public ProgressDialog progressDialog;
    public ArrayList<News> noticias;
    public NewsFetchThread carregamento;
    /**
     * Created in a field initializer while the activity is being built on the main thread, so it
     * is bound to the main looper and handleMessage runs on the UI thread.
     */
    public NoticiasHandler handler = new NoticiasHandler();
    /**
     * Holds a copy of a result that arrived while the activity was paused; onResume sends it again
     * and then clears it.
     */
    private Message resultadoPendente;

    @Override
    public final int getEmptyTextRes() {
        return R.string.nao_ha_noticias;
    }

    @Override
    public final int getEmptyImageRes() {return R.drawable.sem_noticia;}

    /**
     * A non-static inner class, so it reads and writes the activity's fields directly.
     */
    public class NoticiasHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Late results are dropped when the load was discarded (null or running set by
            // onDestroy) and held until resume when the activity is paused.
            if (carregamento == null || carregamento.running) {
                return;
            }
            if (paused) {
                // Message.obtain(msg) copies the message because the looper recycles the original
                // once handleMessage returns.
                resultadoPendente = Message.obtain(msg);
                return;
            }

            noticias = (ArrayList<News>) msg.obj;

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Success needs both a non-null list and resultCode 0; a non-null list with any other
            // code still takes the error branch.
            if (noticias != null && carregamento.resultCode == 0) {

                if (noticias.size() == 0) {

                    hideNoInternet(null);
                    showEmptyList(R.id.noticias_wrapper_layout);

                } else {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    ListarNoticiasFragment fragment = (ListarNoticiasFragment) RalratroPlazaApplication.screenFactory.createFragment(ListarNoticiasFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("noticias", noticias);
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.noticias_lista_frag, fragment);
                    transaction.commitAllowingStateLoss();
                }

            } else {

                // Code -1002 shows the no-internet view in the wrapper layout. Every other code
                // builds an ErroConexaoException only to obtain its user message, which is then
                // logged with the code and shown.
                if (carregamento.resultCode == -1002) {

                    showNoInternet(R.id.noticias_wrapper_layout);

                } else {
                    ErroConexaoException ex = new ErroConexaoException(carregamento.resultCode);
                    Log.e("ListarNoticiasActivity", getResources().getString(R.string.erro_conexao_noticias) + carregamento.resultCode);
                    Snackbar.make(
                                    findViewById(R.id.lista_noticias_layout),
                                    ex.getMensagem(),
                                    Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_noticias);
        // Starts as an empty list so the field is non-null before the first result arrives.
        noticias = new ArrayList<News>();
        configureEmptyList();
        carregarNoticias();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_bt_atualizar) {

            Bundle b = new Bundle();
            b.putString("categoria", truncateText(getString(R.string.ga_noticia)));
            analytics.logEvent(
                            "recarregar_lista",
                            b);

            carregarNoticias();

            return true;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public final void carregarNoticias() {

        // Clears any no-internet or empty view left by the previous load, so a reload starts from
        // a blank screen.
        hideNoInternet(R.id.noticias_wrapper_layout);
        hideEmptyList();
        // Replaces the previous thread reference; the handler checks only the thread held here.
        carregamento = new NewsFetchThread(handler);
        carregamento.start();
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(true);
        // Cancelling the dialog is handed to ListarNoticiasCancelListener, which receives this
        // activity.
        progressDialog.setOnCancelListener(new ListarNoticiasCancelListener(this));
    }

    @Override
    public final void onBackPressed() {
        // Sets RESULT_OK before super finishes the activity, so the caller sees OK when the user
        // leaves with Back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        if (carregamento != null) {
            // Setting running to true and then dropping the reference both make handleMessage's
            // first check discard a result that is still in flight.
            carregamento.running = true;
            carregamento = null;
        }

        // Dismissing the dialog here keeps it from outliving its window when the activity is
        // destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }


    @Override
    public final void onNoticiaSelected(News noticia) {
        Bundle b = new Bundle();
        b.putString("categoria", truncateText(getString(R.string.ga_noticia)));
        b.putString("item_nome", truncateText(noticia.titulo));
        analytics.logEvent(
                "selecionar_item_na_lista",
                b);

        // The screen factory supplies the concrete class for NoticiaActivity.
        Class<?> c = RalratroPlazaApplication.screenFactory.createActivity(NoticiaActivity.class).getClass();
        Intent i = new Intent(getApplicationContext(), c);
        i.putExtra("noticia", noticia);
        startActivity(i);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.trackScreen(this, getString(R.string.ga_noticias));
        if (resultadoPendente != null) {
            // The held result goes back through the handler, so it passes the same discard and
            // pause checks before it is shown.
            handler.sendMessage(resultadoPendente);
            resultadoPendente = null;
        }
    }

}
