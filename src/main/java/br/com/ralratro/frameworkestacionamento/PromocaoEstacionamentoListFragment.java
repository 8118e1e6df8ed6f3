/*
 * Lists parking promotions passed in the arguments and reports the tapped one to the host
 * activity. onAttach binds the host as OnPromocaoSelecionadaListener, and onCreate wraps the
 * "promocoesEstacionamento" list in a PromotionAdapter. onCreateView supplies the list layout, and
 * onListItemClick looks the promotion up by position and forwards it.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.parking.adapters.PromotionAdapter;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

/**
 * Um controle de lista que gerencia uma coleção de listaPromocoes.
 */
public class PromocaoEstacionamentoListFragment extends ListFragment
{

    public OnPromocaoSelecionadaListener mListener;
    public PromotionAdapter mAdapter;

    /**
     * Uma interface de callback que todas as atividades que contém esse fragmento deve implementar.
     */
    public interface OnPromocaoSelecionadaListener {
        void onPromocaoSelected(PromocaoEstacionamentoWPS promocao);
    }

    /**
     * Casting the host here makes one without OnPromocaoSelecionadaListener fail on attach, with
     * its name in the exception message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnPromocaoSelecionadaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPromocaoSelecionadaListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment must be created with arguments that hold the promotions under
        // "promocoesEstacionamento".
        ArrayList<PromocaoEstacionamentoWPS> promo = args
                .getParcelableArrayList("promocoesEstacionamento");
        // Tem que atribuir um adaptador de array para renderizar um listview
        mAdapter = new PromotionAdapter(getActivity(), promo);
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle saveInstanceState) {
        View view = inflater.inflate(R.layout.mb_lista, container, false);

        // mb_lista has to declare a ListView with android.R.id.list, since ListFragment binds to
        // that id in a custom layout.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setScrollingCacheEnabled(false);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position indexes the adapter's promotions list directly, which stays aligned only while
        // no header views are present.
        PromocaoEstacionamentoWPS entry = mAdapter.promotions.get(position);
        mListener.onPromocaoSelected(entry);
    }
}
