/*
 * Base coupon list fragment showing coupons in a ListView. The host activity must implement
 * OnCupomSelecionadoListener, which onAttach enforces and which receives each tapped coupon. In
 * onCreate the coupons, the veioDaLoja flag and an initial position are read from the arguments,
 * and the adapter is built with that position highlighted. The first onResume then scrolls the
 * list to it. Subclasses reuse lista, adapter, getCuponsAdapter and listar.
 */
package br.com.ralratro.mobitsplaza;

import app.model2.Coupon;
import app.shopping.lists.CouponListAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

public class ListarCuponsFragment extends RalratroPlazaListFragment {
    public ListView lista;
    public CouponListAdapter adapter;
    public boolean veioDaLoja;
    /**
     * Passed to the adapter and false unless a subclass changes it.
     */
    public boolean escondeLoja = false;
    private OnCupomSelecionadoListener listener;

    /**
     * -1 means no initial position was given.
     */
    private int posicaoInicial;
    private boolean primeiraVezResume;

    public interface OnCupomSelecionadoListener {
        void onCupomSelecionado(Coupon cupom);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.lista_cupons_frag, container, false);

        ListView listView = view.findViewById(android.R.id.list);
        // Lets the list scroll inside a scrolling parent.
        listView.setNestedScrollingEnabled(true);
        listView.setScrollingCacheEnabled(false);

        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Verificar se a activity implementa a interface OnCupomSelecionadoListener
        try {
            // A host that does not implement the interface fails here, with a message naming the
            // host.
            listener = (OnCupomSelecionadoListener) activity;
        } catch (ClassCastException e) {
            // A activity que chamou não implementou a interface, lança exception
            throw new ClassCastException(activity.toString() + " must implement OnCupomSelecionadoListener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle arguments = getArguments();
        if(arguments != null){
            final ArrayList<Coupon> cupons = arguments.getParcelableArrayList("cupons");

            //Bundle para saber se direcionou para a loja
            veioDaLoja = arguments.getBoolean("veioDaLoja");

            // Defaults to -1 when the argument is absent.
            posicaoInicial = arguments.getInt("posicaoInicial", -1);

            adapter = getCuponsAdapter(cupons);

            if (posicaoInicial != -1) {
                // Highlights the given item before the list is shown.
                adapter.selectedPosition = posicaoInicial;
                adapter.notifyDataSetChanged();
            }
            primeiraVezResume = true;

            // Does nothing while lista or adapter is still null.
            listar();
        }
    }

    /**
     * Binds the adapter and maps each tapped position to the adapter's coupon, which is forwarded
     * to the listener obtained in onAttach.
     */
    public void listar() {
        if(lista != null && adapter != null) {
            lista.setAdapter(adapter);

            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {

                    Coupon cupom = (Coupon) adapter.getItem(position);
                    listener.onCupomSelecionado(cupom);
                }
            });
        }
    }


    public CouponListAdapter getCuponsAdapter(ArrayList<Coupon> cupons){
        return new CouponListAdapter(this.getActivity(), cupons, veioDaLoja, escondeLoja);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume after arguments were read scrolls to posicaoInicial, so later
        // resumes keep the user's scroll position.
        if (primeiraVezResume){
            setSelection(posicaoInicial);
            primeiraVezResume = false;
        }
    }
}
