/*
 * Lists parking coupons passed in the arguments and reports two kinds of taps to the host
 * activity. onAttach binds the host, onCreate wraps the "cuponsEstacionamento" list in a
 * CouponAdapter, and onCreateView supplies the layout. A row tap reports onCupomSelected. A tap on
 * a view wired to the adapter's clickListener reports onCupomClicked with the coupon held in that
 * view's tag.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.parking.adapters.CouponAdapter;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

/**
 * Um controle de lista que gerencia uma coleção de listaCupom.
 */
public class CupomEstacionamentoListFragment extends ListFragment
{

    public OnCupomSelecionadoListener mListener;
    public CouponAdapter mAdapter;

    /**
     * Uma interface de callback que todas as atividades que contém esse fragmento deve implementar.
     */
    public interface OnCupomSelecionadoListener {
        void onCupomClicked(MBCupomEstacionamentoWPS cupom);
        void onCupomSelected(MBCupomEstacionamentoWPS cupom);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here on attach rather than on its
            // first tap.
            mListener = (OnCupomSelecionadoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCupomSelecionadoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment has to be created with arguments holding the coupon list under
        // "cuponsEstacionamento".
        ArrayList<MBCupomEstacionamentoWPS> cupons = args
                .getParcelableArrayList("cuponsEstacionamento");
        // Tem que atribuir um adaptador de array para renderizar um listview
        mAdapter = new CouponAdapter(getActivity(), cupons);
        mAdapter.clickListener = new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Depends on the adapter storing the row's MBCupomEstacionamentoWPS as the tag of
        		// the clicked view; any other tag type throws ClassCastException here.
        		MBCupomEstacionamentoWPS cupom = (MBCupomEstacionamentoWPS)v.getTag();
        		mListener.onCupomClicked(cupom); 
        	}
        };
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle saveInstanceState) {
        View view = inflater.inflate(R.layout.mb_lista, container, false);

        // ListFragment looks for android.R.id.list in a custom layout, so mb_lista must declare a
        // ListView with that id.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setScrollingCacheEnabled(false);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position indexes the adapter's coupons list directly, which lines up only while no
        // header views shift the rows.
        MBCupomEstacionamentoWPS entry = mAdapter.coupons.get(position);
        mListener.onCupomSelected(entry);
    }
}
