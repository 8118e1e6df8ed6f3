/*
 * List fragment that shows the shows passed under the "espetaculos" argument. If an optional
 * "posicaoInicial" argument is given, it highlights that row and scrolls to it once. The host
 * activity must implement OnEspetaculoSelecionadoListener. onAttach checks this, and each row
 * click logs an analytics event and then passes the show to the host.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.model2.Espetaculo;
import app.shopping.lists.ShowsAdapter;
import app.api.request.MallUtils;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

public class ListarEspetaculosFragment extends RalratroPlazaListFragment {
	
	// The callback interfaces that all activities must implement
	public interface OnEspetaculoSelecionadoListener {
		public void onEspetaculoSelecionado(Espetaculo espetaculo);
	}
	
	private ShowsAdapter adapter;
	private OnEspetaculoSelecionadoListener mListener;
	
	/**
	 * A value of -1, the default when the argument is absent, means no row is preselected.
	 */
	private int posicaoInicial;
	private boolean primeiraVezResume = false;
	
	@SuppressWarnings("deprecation")
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
            mListener = (OnEspetaculoSelecionadoListener) activity;
        } catch (ClassCastException e) {
            // Replaces the bare cast failure with a message naming the host activity that lacks
            // the interface.
            throw new ClassCastException(MallUtils.appendActivityName(activity, new StringBuilder(), " must implement OnEspetaculoSelecionadoListener"));
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Recuperando os parametros enviados pela activity
		Bundle args = getArguments();
		// The arguments must have been set by the host; if getArguments returns null, this line
		// throws a NullPointerException.
		ArrayList<Espetaculo> espetaculos = args.getParcelableArrayList("espetaculos");
		posicaoInicial = args.getInt("posicaoInicial", -1);

		adapter = getEspetaculosAdapter(espetaculos);
		// Marks the initial row in the adapter and refreshes it so the highlight is drawn.
		if(posicaoInicial != -1){
			adapter.selectedPosition = posicaoInicial;
			adapter.notifyDataSetChanged();
		}

		// Consumed by the first onResume, so the scroll to posicaoInicial happens once.
		primeiraVezResume = true;
		
		listar();
	}
	
	/**
	 * Public factory for the adapter, called once from onCreate with the list taken from the
	 * arguments.
	 */
	public ShowsAdapter getEspetaculosAdapter(ArrayList<Espetaculo> espetaculos) {
		return new ShowsAdapter(getActivity(), espetaculos);
	}
	
	public void listar() {
		setListAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lista_espetaculos_frag, container, false);
		ListView list = (ListView)view.findViewById(android.R.id.list);
		// Turns off the list's scrolling cache on the ListView inflated from
		// lista_espetaculos_frag.
		list.setScrollingCacheEnabled(false);
		return view;
	}
	
	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
	    super.onListItemClick(list, view, position, id);
        // position indexes the adapter's shows list directly. The analytics event is logged before
        // the host is notified.
        Espetaculo espetaculo = adapter.shows.get(position);

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));
        bundle.putString("item_nome", truncarFirebase(espetaculo.name));
        getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);

        mListener.onEspetaculoSelecionado(espetaculo);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Single-choice mode is set on every resume, but the scroll to the initial row happens
		// only on the first one, so later resumes keep the user's scroll position.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if(primeiraVezResume) {
			if (posicaoInicial != -1) {
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
	}
}
