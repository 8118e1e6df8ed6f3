/*
 * Displays the promotion list passed in the "promocoes" argument and forwards each tap to the host
 * activity. onAttach requires the host to implement PromocaoSelecionadaListener. onCreate builds
 * the adapter and, when "posicaoInicial" is present, marks that row as selected. onResume sets
 * single-choice mode and, on the first resume only, scrolls to the initial position.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.model2.Promotion;
import app.shopping.lists.PromotionListAdapter;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

/**
 * Fragment padrão para exibição de promoções do shopping.
 * 
 */
public class ListarPromocoesFragment extends RalratroPlazaListFragment {

	private PromotionListAdapter adapter;
	private PromocaoSelecionadaListener mListener;
	private int posicaoInicial;
	private boolean primeiraVezResume;

	/**
	 * Builds the adapter with the host activity as context; being public and non-final, a subclass
	 * can override it.
	 */
	public PromotionListAdapter getPromocoesAdapter(
			ArrayList<Promotion> promocoes) {
		return new PromotionListAdapter(getActivity(), promocoes);
	}

	public void listar() {
		setListAdapter(adapter);
	}

	/**
	 * Forçar a classe host para implementar a interface callback PromocaoSelecionadaListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails here with a ClassCastException
			// that names the activity.
			mListener = (ListarPromocoesFragment.PromocaoSelecionadaListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnPromocaoSelecionadaListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstaceState) {
		super.onCreate(savedInstaceState);
		Bundle arguments = getArguments();
		ArrayList<Promotion> promocoes = arguments
				.getParcelableArrayList("promocoes");
		// -1 means no initial position. ListarPromocoesActivity passes only "promocoes", so there
		// the value stays -1.
		posicaoInicial = arguments.getInt("posicaoInicial", -1);
		adapter = getPromocoesAdapter(promocoes);
		if (posicaoInicial != -1) {
			// The adapter's selectedPosition marks the chosen row, and notifyDataSetChanged
			// redraws the rows.
			adapter.selectedPosition = posicaoInicial;
			adapter.notifyDataSetChanged();
		}
		primeiraVezResume = true;
		listar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lista_promocoes_frag, container,
				false);
		((ListView) view.findViewById(android.R.id.list))
				.setScrollingCacheEnabled(false);
		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The item comes from the adapter at the tapped position and is handed to the host
		// activity.
		Promotion oPromocao = (Promotion) adapter.getItem(position);
		mListener.onPromocaoSelecionada(oPromocao);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ativar o comportamento de escolha única (como em um
		// radiobutton).
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// primeiraVezResume limits the scroll to the first resume, so later resumes keep the
		// user's scroll position.
		if (primeiraVezResume) {
			if (posicaoInicial != -1) {
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
	}

	/**
	 * Define uma interface de callback que a Activity hospedeira deve
	 * implementar.
	 */
	public interface PromocaoSelecionadaListener {
		public void onPromocaoSelecionada(Promotion oPromocao);
	}

}
