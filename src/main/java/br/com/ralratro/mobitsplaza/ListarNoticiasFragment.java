/*
 * List fragment built from the "noticias" argument and an optional "posicaoInicial" argument. The
 * adapter is created and attached in onCreate. onAttach requires the host activity to implement
 * NoticiaSelectionListener, and a tapped row's News is forwarded to it. On the first resume only,
 * the list scrolls to the initial position when one was given.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.shopping.lists.NewsAdapter;
import app.api.request.MallUtils;
import app.model2.News;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

public class ListarNoticiasFragment extends RalratroPlazaListFragment {
	
	private NoticiaSelectionListener mListener;
	public NewsAdapter adapter;
	
	/**
	 * Makes sure the initial scroll happens on the first resume only, not every time the user
	 * returns.
	 */
	private boolean primeiraVezResume;
	/**
	 * -1 means no initial position was supplied.
	 */
	private int posicaoInicial;
	
	public NewsAdapter getNoticiaAdapter(ArrayList<News> noticias)
	{
		NewsAdapter adapter = new NewsAdapter(getActivity(), noticias);
		return adapter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		//Recupera bundle de parametros
		Bundle bundle = getArguments();
		
		// Arguments must be set before the fragment is created; the bundle is read without a null
		// check.
		ArrayList<News> noticias = bundle.getParcelableArrayList("noticias");
		
		posicaoInicial = bundle.getInt("posicaoInicial", -1);			
		
		adapter = getNoticiaAdapter(noticias);
		
		if (posicaoInicial != -1) {			
			// Marks the initial row as selected in the adapter and redraws, before the list view
			// exists.
			adapter.selectedPosition = posicaoInicial;
			adapter.notifyDataSetChanged();
		}
		
		primeiraVezResume = true;
		//Carrega a lista
		listar();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.lista_noticias_frag, container, false);
			
		ListView lst = (ListView) fragmentView.findViewById(android.R.id.list);
		lst.setScrollingCacheEnabled(false);
		
		return fragmentView;
	}
	
	public void listar()
	{
		setListAdapter(adapter);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Checking the cast when the fragment attaches fails immediately, with a message
			// naming the activity, instead of failing later on a click.
			mListener = (NoticiaSelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(MallUtils.appendActivityName(activity, new StringBuilder(), " must implement OnNoticiaSelecionadaListener"));
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The click position is used directly as an index into the adapter's items, so rows and
		// items must stay one to one.
		News noticia = adapter.items.get(position);
		mListener.onNoticiaSelected(noticia);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Single-choice mode is set on every resume, since getListView only works once the view
		// exists.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		if (primeiraVezResume) {
			if (posicaoInicial != -1) {
				// Scrolls the list so the initial row is visible.
				setSelection(posicaoInicial);
			}
			
			primeiraVezResume = false;
		} 
	}
	
	/**
	 * Implemented by ListarNoticiasActivity; onAttach enforces this for any host.
	 */
	public interface NoticiaSelectionListener
	{
		void onNoticiaSelected(News noticia);
	}

}
