/*
 * Hosts a NoticiaFragment for the News item in the launching intent and adds a share action to the
 * toolbar. Tapping share logs an analytics event and then asks the fragment already in the
 * container to share. The fragment's callbacks for stop, restart, destroy and a ready short link
 * are accepted here but do nothing.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.model2.News;
import app.ui3.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class NoticiaActivity extends BaseActivity implements
		NoticiaFragment.FuncoesNoticiaListener {
	public News noticia;

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticia);

		Intent it = getIntent();
		if (it != null) {
			// Kept as a field so the share handler can log the news title.
			noticia = it.getParcelableExtra("noticia");

			// The fragment is built through the application's screenFactory and cast to
			// NoticiaFragment, then given the news under the "noticia" key it reads in onCreate.
			NoticiaFragment noticiaFrag = (NoticiaFragment) RalratroPlazaApplication.screenFactory.createFragment(NoticiaFragment.class);
			Bundle arguments = new Bundle();
			arguments.putParcelable("noticia", noticia);
			noticiaFrag.setArguments(arguments);

			// The fragment is added only on the first creation. After a recreation the fragment
			// manager restores the one already in the container, so the newly built instance goes
			// unused.
			if (savedInstanceState == null) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.noticias_detalhes_frag, noticiaFrag);
				ft.commit();
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_bt_compartilhar, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menu_bt_compartilhar:

	        	Bundle bundle = new Bundle();
	        	bundle.putString("categoria", truncateText(getString(R.string.ga_noticia)));
	        	bundle.putString("item_nome", truncateText(noticia.titulo));
	        	bundle.putString("meio", truncateText(getString(R.string.ga_sistema)));
	        	// NoticiaFragment's own share method also logs a "compartilhar" event.
	        	analytics.logEvent("compartilhar", bundle);

	            FragmentManager fragmentManager = getSupportFragmentManager();
	            // The fragment is found by its container ID. If none is attached yet, the tap only
	            // logs the event.
	            NoticiaFragment noticiaFragment = (NoticiaFragment) fragmentManager
	                    .findFragmentById(R.id.noticias_detalhes_frag);
	            if (noticiaFragment != null) {
	                noticiaFragment.compartilharNoticia();
	            }

	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Called from the fragment's onDestroy and does nothing here.
	 */
	@Override
	public void onFragmentDestroyed() {


	}

	@Override
	public void onFragmentRestarted() {

	}

	@Override
	public void onFragmentStopped() {

	}

	/**
	 * Called when the shortening thread ends and again on a restart, and does nothing here.
	 */
	@Override
	public void onShortUrlReady() {

	}


}
