/*
 * Shows a movie's details in a FilmeFragment placed in filmes_detalhes_frag. The movie arrives as
 * a Parcelable extra. When the launch came from a deep link ("veioDeDeep"), only its key is used,
 * and a MovieByKeyRequest fetches the full movie behind a progress dialog before the fragment is
 * added. On recreation, the fragment already in the container is kept and its arguments supply the
 * movie, so no request is made and no second fragment is added. Other handlers open the trailer
 * player, the ticket URL or the fragment's share action, and back reports RESULT_OK.
 */
package br.com.ralratro.mobitsplaza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.api.request.ApiTask;
import app.api.request.MovieByKeyRequest;
import app.api.request.RequestListener;
import app.model2.Movie;
import app.navigation.AccountPrefs;
import app.parking.ui.CancelDispatcher;
import app.parking.ui.ClickDispatcher;
import app.parking.ui.DialogActionListener2;
import app.parking.ui.DialogActionListener3;
import app.parking.ui.DialogCodeListener;
import app.ui3.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class FilmeActivity extends BaseActivity implements FilmeFragment.FuncoesFilmeListener, RequestListener {
    
    /**
     * Holds the same value, 0, as Activity.RESULT_CANCELED.
     */
    public static final int RESULT_CANCELADO = 0;
    public ProgressDialog progressDialog;
    public Movie filme;
    public MovieByKeyRequest requisicaoFilme;
    /**
     * Stays false when the extra is absent, so a plain launch shows the passed movie directly.
     */
    public boolean veioDeDeeplink;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filme);
        
        Intent intent = getIntent();
        if (intent != null) {
            // On a deep link this movie must be present, because its key drives the fetch below.
            filme = intent.getParcelableExtra("filme");
            veioDeDeeplink = intent.getBooleanExtra("veioDeDeep", false);
        }
        
        Fragment restaurado = getSupportFragmentManager().findFragmentById(R.id.filmes_detalhes_frag);
        if (restaurado != null) {
            // The restored fragment holds the movie on screen (on a deep link, the fetched one).
            filme = restaurado.getArguments().getParcelable("filme");
        }
        // A deep link on a fresh start fetches the movie by key, and the detail fragment is not
        // added until the success callback.
        if (veioDeDeeplink && restaurado == null) {
            if (veioDeDeeplink) {
                requisicaoFilme = new MovieByKeyRequest(this, AccountPrefs.getCookie(this), filme.key);
                progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
                // Back cannot dismiss the dialog, so the screen waits until one of the request
                // callbacks dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setOnCancelListener(new CancelDispatcher(1, this));
                requisicaoFilme.start();
            }
        }
        else if (restaurado == null) {
            exibirDetalhes();
        }
    }
    
    @Override
    public final void conexaoRetornouComErro(ApiTask requisicao) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (requisicao instanceof MovieByKeyRequest) {
            // A failed fetch shows a non-cancelable alert whose button is handled by
            // DialogActionListener2 with code 2.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle(getString(R.string.aviso));
            builder.setMessage(getString(R.string.erro_ao_buscar_filme));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.yes, new DialogActionListener2(2, this));
            AlertDialog ad = builder.create();
            ad.show();
        }
    }
    
    @Override
    public final void conexaoRetornouComSucesso(ApiTask requisicao) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (requisicao instanceof MovieByKeyRequest) {
            // The fetched movie replaces the key-only one, so the fragment and later share or
            // ticket actions use the full data.
            filme = (Movie) requisicao.getResult();
            
            if (veioDeDeeplink) {
                // Logs a ver_item event with the fetched movie's name under the deep-link
                // category.
                String categoria = getString(R.string.ga_categoria_deeplink_analytics);
                String tipoItem = getString(R.string.ga_filme);
                
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncateText(categoria));
                bundle.putString("item_tipo", truncateText(tipoItem));
                bundle.putString("item_nome", truncateText(filme.nome));
                analytics.logEvent("ver_item", bundle);
            }
            exibirDetalhes();
        }
    }
    
    /**
     * Uses add rather than replace. onCreate skips this call when a restored fragment exists, so
     * only one fragment ever sits in the container.
     */
    public final void exibirDetalhes() {
        FilmeFragment frag = (FilmeFragment) RalratroPlazaApplication.screenFactory.createFragment(FilmeFragment.class);
        
        Bundle args = new Bundle();
        args.putParcelable("filme", filme);
        frag.setArguments(args);
        
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.filmes_detalhes_frag, frag);
        ft.commit();
    }
    
    @Override
    public final void onBackPressed() {
        // Reports RESULT_OK to a caller that started this screen for a result, before the normal
        // back handling runs.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
    
    @Override
    public void onDestroy() {
        if (requisicaoFilme != null) {
            requisicaoFilme.cancelRequest();
            requisicaoFilme = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    
    /**
     * Plays the trailer only if the Android System WebView package is installed and enabled. If it
     * is disabled, a yes/no alert is shown; if it is not installed, getApplicationInfo throws
     * NameNotFoundException and a single-button error alert appears.
     */
    public void executarTrailer(View view) {
        Movie filme = this.filme;
        
        try {
            PackageManager manager = getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo("com.google.android.webview", 0);
            
            if (info.enabled) {
                Intent intent = new Intent(this, YoutubeVideoPlayer.class);
                // The player receives the movie's YouTube trailer id under "videoId".
                intent.putExtra("videoId", filme.trailerYoutube);
                startActivity(intent);
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                builder.setTitle(getString(R.string.atencao));
                builder.setMessage(getString(R.string.erro_sem_webview));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.yes, new ClickDispatcher(2, this));
                builder.setNegativeButton(android.R.string.no, new DialogActionListener3(2));
                AlertDialog ad = builder.create();
                ad.show();
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle(getString(R.string.aviso));
            builder.setMessage(getString(R.string.erro_youtube_player));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.yes, new DialogCodeListener(2));
            AlertDialog ad = builder.create();
            ad.show();
        }
    }
    
    @Override
    public final void onIngressoClick() {
        // The ticket site URL comes from a string resource. It is logged together with the movie
        // name as an abrir_navegador event, then opened through intentHelper.
        String url = getString(R.string.url_ingresso_ponto_com);
        
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_filme)));
        bundle.putString("url", truncateText(url));
        bundle.putString("mini_browser", truncateText(getString(R.string.ga_sucesso_nao)));
        bundle.putString("item_nome", truncateText(filme.nome));
        analytics.logEvent("abrir_navegador", bundle);
        
        intentHelper.openUrl(url);
    }
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_compartilhar, menu);
        // Returns true so the share menu is displayed.
        return true;
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_compartilhar) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Sharing is delegated to the fragment in the container. While a deep-link fetch is
            // still pending there is no fragment yet, and the tap is consumed without doing
            // anything.
            FilmeFragment ff = (FilmeFragment) fragmentManager.findFragmentById(R.id.filmes_detalhes_frag);
            if (ff != null) {
                ff.compartilhar();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
