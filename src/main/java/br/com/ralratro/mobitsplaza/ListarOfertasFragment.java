/*
 * List fragment for offers. It builds an OfferListAdapter from the "ofertas" argument and can
 * start with the row from "posicaoInicial" selected. onAttach requires the host activity to
 * implement OfertaSelectionListener, and a tapped row's Offer is forwarded to it. On the first
 * resume only, the list scrolls to the initial position.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.shopping.lists.OfferListAdapter;
import app.api.request.MallUtils;
import app.model2.Offer;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

public class ListarOfertasFragment extends RalratroPlazaListFragment {

    private OfertaSelectionListener mListener;
    /**
     * Created once in onCreate; clicks read their offers from it.
     */
    private OfferListAdapter adapter;

    /**
     * Makes sure the initial scroll happens on the first resume only.
     */
    private boolean primeiraVezResume;
    /**
     * -1 means no initial row; otherwise it is used both as the highlighted row and as the scroll
     * target.
     */
    private int posicaoInicial;

    public OfferListAdapter getOfertasAdapter(ArrayList<Offer> ofertas) {
        OfferListAdapter adapter = new OfferListAdapter(getActivity(), ofertas);
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recupera bundle de parametros
        Bundle bundle = getArguments();

        // Arguments must be present before onCreate, because the bundle is dereferenced without a
        // check.
        ArrayList<Offer> ofertas = bundle.getParcelableArrayList("ofertas");

        posicaoInicial = bundle.getInt("posicaoInicial", -1);

        adapter = getOfertasAdapter(ofertas);

        if (posicaoInicial != -1) {
            // Marks the initial row in the adapter and refreshes it so the highlight is drawn.
            adapter.selectedPosition = posicaoInicial;
            adapter.notifyDataSetChanged();
        }

        primeiraVezResume = true;
        // Carrega a lista
        listar();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.lista_ofertas_frag,
                container, false);
        return fragmentView;
    }

    private void listar() {
        // The adapter is attached in onCreate, before the fragment's view is inflated.
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a message naming the host activity if it does not
            // implement the listener.
            mListener = (OfertaSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(MallUtils.appendActivityName(activity, new StringBuilder(), " must implement OnOfertaSelecionadaListener"));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The list position is used as an index into the adapter's offers, so the two must stay
        // one to one.
        Offer oferta = adapter.offers.get(position);
        mListener.onOfertaSelected(oferta);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getListView needs the inflated view, so single-choice mode is set here and not in
        // onCreate.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (primeiraVezResume) {
            if (posicaoInicial != -1) {
                // Scrolls to the initial row only when one was supplied.
                setSelection(posicaoInicial);
            }

            primeiraVezResume = false;
        }
    }

    /**
     * Implemented by ListarOfertasActivity, which logs the selection and opens the offer's
     * gallery.
     */
    public interface OfertaSelectionListener {
        void onOfertaSelected(Offer oferta);
    }

}
