/*
 * Shows a list of movies passed in under "filmes" and reports a tapped movie to the hosting
 * activity through OnFilmeSelecionadoListener. An optional "posicaoInicial" argument marks a row
 * in the adapter and scrolls to it on the first resume only. The host must implement the listener
 * interface, because onAttach casts it.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.MallUtils;
import app.model2.Movie;
import app.shopping.lists.MovieListAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

/**
 * Fragment que representa a lista de filmes.
 * @see RalratroPlazaListFragment
 */
public class ListarFilmesFragment extends RalratroPlazaListFragment {
	private MovieListAdapter adapter;
	private OnFilmeSelecionadoListener mListener;
	/**
	 * -1 means no initial row; ListarFilmesActivity never sets this argument, so from there it
	 * stays -1.
	 */
	private int posicaoInicial;
	/**
	 * Set true in onCreate and cleared on the first onResume, so later resumes, for example after
	 * returning from a movie screen, keep the user's scroll position.
	 */
	private boolean primeiraVezResume;

	public static interface OnFilmeSelecionadoListener {
		public void onFilmeSelecionado(Movie filme);
	}

	public ListarFilmesFragment() {}

	public MovieListAdapter getFilmesAdapter(ArrayList<Movie> movies) {
		return new MovieListAdapter(getActivity(), movies);
	}
	public void listar() {
		setListAdapter(adapter);
   	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFilmeSelecionadoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(MallUtils.appendActivityName(activity, new StringBuilder(), " must implement OnFilmeSelecionadoListener"));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		ArrayList<Movie> filmes = b.getParcelableArrayList("filmes");
		posicaoInicial = b.getInt("posicaoInicial", -1);

		adapter = getFilmesAdapter(filmes);

		//Faz a selecao do item inicial
		if(posicaoInicial != -1){
			// The adapter highlights the row at this index.
			adapter.selectedPosition = posicaoInicial;
			adapter.notifyDataSetChanged();
		}

		primeiraVezResume = true;
		// Unlike the favorites list, the adapter is installed even when the movie list is empty.
		listar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.lista_filmes_frag, container, false);

		// Configura o caching da lista
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);

		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Positions index adapter.movies directly because this list has no section rows.
		Movie filme = adapter.movies.get(position);
		mListener.onFilmeSelecionado(filme);
	}

	@Override
	public void onResume() {
		super.onResume();
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		//Somente usa a posicao inicial na chamada do fragmento
		if(primeiraVezResume == true){
			if(posicaoInicial != -1){
				// Scrolls to the initial row only on the first resume.
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
	}

}
