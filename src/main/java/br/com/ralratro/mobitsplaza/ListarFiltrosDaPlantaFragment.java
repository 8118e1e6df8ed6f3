/*
 * Shows the plan filters passed in under "filtrar" and reports each tapped item, along with its
 * adapter, to the hosting activity through OnFiltroSelecionadoListener. Passing the adapter lets
 * the host redraw the list after changing an item. reload swaps in a new adapter when the host
 * changes many items at once. The host must implement the listener interface, because onAttach
 * casts it.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.MallUtils;
import app.model2.FilterItem;
import app.shopping.lists.FilterListAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

/**
 * Fragment que representa a lista de filtros da planta.
 * @see RalratroPlazaListFragment
 */
public class ListarFiltrosDaPlantaFragment extends RalratroPlazaListFragment {
	private FilterListAdapter adapter;
	/**
	 * Set in onAttach; each row tap is forwarded here.
	 */
	private OnFiltroSelecionadoListener mListener;

	public static interface OnFiltroSelecionadoListener {
		public void onFiltroSelecionado(FilterItem filtro, FilterListAdapter adapter);
	}

	public ListarFiltrosDaPlantaFragment() {}

	public FilterListAdapter getFiltroAdapter(ArrayList<FilterItem> filtros) {
		return new FilterListAdapter(getActivity(), filtros);
	}

	public void listar() {
		setListAdapter(adapter);
   	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFiltroSelecionadoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(MallUtils.appendActivityName(activity, new StringBuilder(), " must implement OnFilmeSelecionadoListener"));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<FilterItem> filtros = null;

		Bundle b = getArguments();
		// Reads the same "filtrar" key that ListarFiltrosDaPlantaActivity puts into the arguments.
		filtros = b.getParcelableArrayList("filtrar");

		adapter = getFiltroAdapter(filtros);
		listar();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.lista_filtro_frag, container, false);
        return view;
    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Positions index adapter.items directly; the adapter is passed along so the host can call
		// notifyDataSetChanged after toggling the item.
		FilterItem filter = adapter.items.get(position);
		mListener.onFiltroSelecionado(filter, adapter);
	}

	public void reload(ArrayList<FilterItem> filtros)
	{
		// Replaces the adapter field as well as the list's adapter, so later taps in
		// onListItemClick read from the new adapter's items.
		adapter = getFiltroAdapter(filtros);
		setListAdapter(adapter);
	}
}
