/*
 * Displays the mall's services list passed by the host in the "servicosShopping" argument, using a
 * ServiceListAdapter created in onCreate. Taps do nothing beyond the superclass behaviour. Each
 * resume sets the list to single-choice mode.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.model2.StoreInfo;
import app.shopping.lists.ServiceListAdapter;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

/**
 * Fragment padrão para exibição de serviços do shopping.
 * 
 */
public class ListarServicosDoShoppingFragment extends RalratroPlazaListFragment {

	private ServiceListAdapter adapter;
	
	/**
	 * Public and non-final, so a subclass can supply a different adapter for the same list.
	 */
	public ServiceListAdapter getServicosShoppingAdapter(Context context,
			ArrayList<StoreInfo> servicosShopping) {
		return new ServiceListAdapter(context, servicosShopping);
	}
	
	public void listar() {
		setListAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// The key must match the one ListarServicosDoShoppingActivity puts in the fragment's
		// arguments.
		ArrayList<StoreInfo> servicosShopping = arguments.getParcelableArrayList("servicosShopping");
		adapter = getServicosShoppingAdapter(getActivity(), servicosShopping);
		listar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.servicos_shopping_frag,
				container, false);
		((ListView) view.findViewById(android.R.id.list))
				.setScrollingCacheEnabled(false);
		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onResume() {
		super.onResume();
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
}
