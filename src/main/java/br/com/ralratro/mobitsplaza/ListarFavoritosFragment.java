/*
 * Lists the favorite stores grouped into sections and reports a tapped store to the hosting
 * activity. The activity passes the sections under "secoes". onCreate builds a FavoritesAdapter
 * from them, and onListItemClick maps the tapped position to a Store2 and forwards it through
 * OnFavoritoSelecionadoListener. The host must implement that interface, because onAttach casts
 * it.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.MallUtils;
import app.model2.Store2;
import app.navigation.SectionGroup;
import app.shopping.lists.FavoritesAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

/**
 * Fragment que representa a lista de favoritos.
 * @see RalratroPlazaListFragment
 */
public class ListarFavoritosFragment extends RalratroPlazaListFragment {
	private OnFavoritoSelecionadoListener mListener;
	private FavoritesAdapter adapter;
	private Store2 lojaInicial;

	public static interface OnFavoritoSelecionadoListener {
		public void onFavoritoSelecionado(Store2 favorito);
	}

	public ListarFavoritosFragment() {}

	public FavoritesAdapter getFavoritosAdapter(Context context, ArrayList<SectionGroup> sections) {
		return new FavoritesAdapter(context, sections);
	}
	public void listar() {
		setListAdapter(adapter);
   	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement the interface, attaching fails with a
			// ClassCastException whose message names the activity.
			mListener = (OnFavoritoSelecionadoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(MallUtils.appendActivityName(activity, new StringBuilder(), " must implement OnFavoritoSelecionadoListener"));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		ArrayList<SectionGroup> sections = b.getParcelableArrayList("secoes");
		// ListarFavoritosActivity puts no "loja" argument, so when that activity is the host this
		// is null and no item starts selected.
		lojaInicial = b.getParcelable("loja");

		adapter = getFavoritosAdapter(getActivity(), sections);
		adapter.selectedItem = lojaInicial;
		adapter.notifyDataSetChanged();

		// The adapter is installed only for a non-empty section list; otherwise the list is left
		// without an adapter.
		if(sections != null && sections.size() > 0){
			adapter.sections = sections;
			listar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.lista_favoritos_frag, container, false);
		
		// Configura o caching da lista
    	ListView listView = (ListView) view.findViewById(android.R.id.list);
		// The list's scrolling cache is turned off.
		listView.setScrollingCacheEnabled(false);

		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter turns the flat position into a store, since the sections make rows and
		// positions differ from the store list.
		Store2 loja = (Store2) adapter.getItem(position);
		mListener.onFavoritoSelecionado(loja);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Single-choice mode lets the list highlight one tapped row at a time.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

}
