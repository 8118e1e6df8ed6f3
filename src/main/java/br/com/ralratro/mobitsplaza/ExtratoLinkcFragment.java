/*
 * Lists parking receipts that arrive in the fragment arguments under "extrato_linkc", using a
 * LinkedStatementAdapter. onAttach requires the host to implement ExtratoLinkcItemListener.
 * onCreate builds the adapter and can preselect the row given in "posicaoInicial", and onResume
 * scrolls to that row once. A tap passes the clicked ParkingTicket to the host.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.api.request.MallUtils;
import app.model2.ParkingTicket;
import app.shopping.lists.LinkedStatementAdapter;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

public class ExtratoLinkcFragment extends RalratroPlazaListFragment {
    
    private LinkedStatementAdapter adapter;
    private int posicaoInicial;
    private boolean primeiraVezResume;
    private ExtratoLinkcItemListener mListener;
    
    /**
     * An overridable factory for the adapter, called once from onCreate.
     */
    public LinkedStatementAdapter getExtratoAdapter(ArrayList<ParkingTicket> recibos) {
        return new LinkedStatementAdapter(getActivity(), recibos);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.extrato_frag, container, false);
        
        ListView lista = (ListView) layout.findViewById(android.R.id.list);
        lista.setScrollingCacheEnabled(false);
        
        return layout;
    }
    
    public void listar() {
        setListAdapter(adapter);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            // A host that does not implement the listener fails at attach time, with the
            // activity's name appended to the exception message.
            mListener = (ExtratoLinkcItemListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(MallUtils.appendActivityName(activity, new StringBuilder(), " must implement OnFilmeSelecionadoListener"));
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args = getArguments();
        // Arguments are required; ExtratoLinkcActivity always sets them before adding this
        // fragment.
        ArrayList<ParkingTicket> recibos = args.getParcelableArrayList("extrato_linkc");
        // A value of -1 means no preselection, and that is the default when ExtratoLinkcActivity
        // puts no such key.
        posicaoInicial = args.getInt("posicaoInicial", -1);
        
        adapter = getExtratoAdapter(recibos);
        if (posicaoInicial != -1) {
            adapter.selectedPosition = posicaoInicial;
            adapter.notifyDataSetChanged();
        }
        
        primeiraVezResume = true;
        
        listar();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Single choice mode is set again on every resume, because the list view is only available
        // once the view exists.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // The scroll runs only on the first resume, so returning to the screen later keeps the
        // user's own scroll position.
        if (primeiraVezResume) {
            if (posicaoInicial != -1) {
                setSelection(posicaoInicial);
            }
            primeiraVezResume = false;
        }
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // The item is looked up through the adapter at the clicked position.
        ParkingTicket linkcExtrato = (ParkingTicket) adapter.getItem(position);
        
        mListener.onReciboSelecionado(linkcExtrato);
    }
    
    public interface ExtratoLinkcItemListener {
        public void onReciboSelecionado(ParkingTicket linkcExtrato);
    }
    
}
