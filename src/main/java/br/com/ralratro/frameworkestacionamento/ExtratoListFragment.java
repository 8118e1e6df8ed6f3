/*
 * Shows parking statement entries from the "extrato" argument in a single-choice list and passes
 * the tapped entry to the host activity. onAttach binds the host as OnReciboSelecionadoListener,
 * and onCreate wraps the parcelable list in a ParkingAdapter. onCreateView inflates the list
 * layout, and onListItemClick looks the entry up in the adapter and forwards it.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.parking.adapters.ParkingAdapter;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.parking.model.ExtratoItem;

import java.util.ArrayList;

/**
 * Um controle de lista que gerencia uma coleção de Recibos.
 */
public class ExtratoListFragment extends ListFragment {

    public OnReciboSelecionadoListener mListener;
    public ParkingAdapter mAdapter;

    /**
     * Uma interface de callback que todas as atividades que contém esse fragmento deve implementar.
     */
    public interface OnReciboSelecionadoListener {
        void onExtratoItemSelected(ExtratoItem entry);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails on attach, and the message names
            // the host.
            mListener = (OnReciboSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnReciboSelecionadoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment needs arguments with the entries stored under "extrato".
        ArrayList<ExtratoItem> entries = args.getParcelableArrayList("extrato");
        // Tem que atribuir um adaptador de array para renderizar um listview
        mAdapter = new ParkingAdapter(getActivity(), entries);
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle saveInstanceState) {
        View view = inflater.inflate(R.layout.mb_lista, container, false);

        // The layout has to provide a ListView with android.R.id.list for ListFragment to bind to
        // it.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setScrollingCacheEnabled(false);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position indexes the adapter's entries list directly, which matches the rows only while
        // no header views are added.
        ExtratoItem entry = mAdapter.entries.get(position);
        mListener.onExtratoItemSelected(entry);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on each resume, once the view exists; single choice lets only one row be checked
        // at a time.
        ListView list = getListView();
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
}
