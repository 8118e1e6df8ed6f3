/*
 * List fragment that shows the events passed under the "eventos" argument. If an optional
 * "posicaoInicial" argument is given, it highlights that row and scrolls to it once. The host must
 * implement OnEventoSelecionadoListener, and each row click passes the matching event to it with
 * no analytics logged here.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.api.request.MallUtils;
import app.model2.Event;
import app.shopping.lists.EventsAdapter;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

public class ListarEventosFragment extends RalratroPlazaListFragment {
	
	// The callback interfaces that all activities must implement
	public interface OnEventoSelecionadoListener {
		public void onEventoSelecionado(Event evento);
	}
	
	/**
	 * Public, so other code can reach the adapter's events list, which is read on each row click.
	 */
	public EventsAdapter adapter;
	
	private OnEventoSelecionadoListener mListener;
	
	/**
	 * A value of -1, the default when the argument is absent, means no row is preselected.
	 */
	private int posicaoInicial;
	private boolean primeiraVezResume = false;
	
	@SuppressWarnings("deprecation")
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (OnEventoSelecionadoListener) activity;
        } catch (ClassCastException e) {
            // Replaces the bare cast failure with a message naming the host activity that lacks
            // the interface.
            throw new ClassCastException(MallUtils.appendActivityName(activity, new StringBuilder(), " must implement OnEventoSelecionadoListener"));
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Recuperando os parametros do fragment enviados pela activity
		Bundle args = getArguments();
		
		// If getArguments returned null, this line throws a NullPointerException; the host must
		// always set the arguments.
		ArrayList<Event> eventos = args.getParcelableArrayList("eventos");
		posicaoInicial = args.getInt("posicaoInicial", -1);
		
		adapter = getEventosAdapter(eventos);
		
		primeiraVezResume = true;
		
		// Marks the initial row in the adapter and refreshes it so the highlight is drawn.
		if (posicaoInicial != -1) {
			adapter.selectedPosition = posicaoInicial;
			adapter.notifyDataSetChanged();
		}
		
		listar();
	}
	
	/**
	 * Public factory for the adapter, called once from onCreate with the list from the arguments.
	 */
	public EventsAdapter getEventosAdapter(ArrayList<Event> eventos) {
		return new EventsAdapter(getActivity(), eventos);
	}
	
	private void listar() {
		setListAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lista_eventos_frag, container, false);
		ListView list = (ListView)view.findViewById(android.R.id.list);
		list.setScrollingCacheEnabled(false);
		return view;
	}
	
	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
	    super.onListItemClick(list, view, position, id);
        // position indexes adapter.events directly. The host activity logs the analytics event.
        Event evento = adapter.events.get(position);
        mListener.onEventoSelecionado(evento);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Single-choice mode is set on every resume, but the scroll to posicaoInicial happens only
		// on the first resume after onCreate.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if(primeiraVezResume) {
			if (posicaoInicial != -1) {
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}		
	}
}
