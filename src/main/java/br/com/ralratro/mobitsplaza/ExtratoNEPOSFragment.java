/*
 * Lists fiscal receipts that arrive in the fragment arguments under "extrato", using an
 * ExitDateStatementAdapter. It follows the same lifecycle as the parking receipt list. The host
 * must implement ExtratoNeposItemListener, an optional "posicaoInicial" is preselected and
 * scrolled to once, and a tap sends the chosen FiscalReceipt to the host.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.api.request.MallUtils;
import app.model2.FiscalReceipt;
import app.shopping.lists.ExitDateStatementAdapter;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

public class ExtratoNEPOSFragment extends RalratroPlazaListFragment {

    private ExitDateStatementAdapter adapter;
    private int posicaoInicial;
    private boolean primeiraVezResume;
    private ExtratoNeposItemListener mListener;

    /**
     * An overridable factory for the adapter, called once from onCreate with the receipts from the
     * arguments.
     */
    public ExitDateStatementAdapter getExtratoAdapter(ArrayList<FiscalReceipt> extratos) {
        return new ExitDateStatementAdapter(getActivity(), extratos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.extrato_frag, container, false);

        ListView lista = (ListView) layout.findViewById(android.R.id.list);
        // Turns off the list's scrolling cache for this list.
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
            // A host that does not implement the listener gets a ClassCastException at attach
            // time, with its activity name in the message.
            mListener = (ExtratoNeposItemListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(MallUtils.appendActivityName(activity, new StringBuilder(), " must implement OnFilmeSelecionadoListener"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments must be set before the fragment is created; without them, getArguments returns
        // null here.
        ArrayList<FiscalReceipt> extratos = args.getParcelableArrayList("extrato");
        // A value of -1 means no row is preselected in the adapter or scrolled to on resume.
        posicaoInicial = args.getInt("posicaoInicial", -1);

        adapter = getExtratoAdapter(extratos);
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

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The flag limits the jump to the first resume, so it is not repeated each time the screen
        // returns.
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

        // Reads the receipt straight from the adapter's items list, by the clicked position.
        FiscalReceipt extrato = adapter.items.get(position);

        mListener.onExtratoSelecionado(extrato);
    }

    public interface ExtratoNeposItemListener {
        public void onExtratoSelecionado(FiscalReceipt extrato);
    }

}
