package br.com.ralratro.mobitsplaza;

import app.model2.Store2;

import java.util.ArrayList;

/**
 * Fragmento para listagem de todas as lojas de determinada categoria.
 */
public class ListarLojasComTagFragment extends ListarLojasFragment {
		
	@Override
	public ArrayList<Store2> buscarLojas(boolean alimentacao, String busca) {
		// busca and alimentacao are ignored. The stores come only from the arguments; the list is
		// cloned so that changes to the returned list do not touch the list held in the arguments.
		ArrayList<Store2> newLojas = getArguments().getParcelableArrayList("lojas");
		newLojas = newLojas != null ? (ArrayList<Store2>) newLojas.clone() : new ArrayList<Store2>();
		return newLojas;
	}
	
}
