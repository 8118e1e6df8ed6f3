/*
 * Shows a list of coupon sections passed in by the host under "secoesCupons", through a
 * CouponListAdapter3. If a "cupomEmitido" argument is present, that coupon is marked as selected
 * in the adapter. On the first resume the list scrolls to "posicaoInicial". Each click passes the
 * Coupon2 to the host activity, which must implement CupomSelectedListener.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Coupon2;

import app.navigation.TicketGroup;

import java.util.ArrayList;

import app.shopping.lists.CouponListAdapter3;

public class ListarMeusCuponsFragment extends RalratroPlazaListFragment {

	public interface CupomSelectedListener {
		void onCupomSelected(Coupon2 cupomEmitido);
	}

	private CupomSelectedListener listener;

	private CouponListAdapter3 adapter;
	private int posicaoInicial;

	private boolean primeiraVezResume;

	public CouponListAdapter3 getCuponsAdapter(ArrayList<TicketGroup> secoesCupons) {
		return new CouponListAdapter3(getActivity(), secoesCupons);
	}

	public void listar() {
		setListAdapter(adapter);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		try {
			listener = (CupomSelectedListener) activity;
		}
		catch (ClassCastException castException) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCupomSelecionadoListener");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// The arguments are not checked for null, so the fragment must be created with a Bundle.
		ArrayList<TicketGroup> secoes = args.getParcelableArrayList("secoesCupons");
		Coupon2 cupomEmitido = (Coupon2) args.getParcelable("cupomEmitido");
		// Defaults to 0 when absent; a value of -1 means no scroll in onResume.
		posicaoInicial = args.getInt("posicaoInicial", 0);
		adapter = getCuponsAdapter(secoes);

		if (cupomEmitido != null) {
			// The adapter is told of the change so that any row already drawn shows the selected
			// coupon.
			adapter.selectedCoupon = cupomEmitido;
			adapter.notifyDataSetChanged();
		}

		primeiraVezResume = true;

		listar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lista_meus_cupons_frag, container, false);

		ListView lv = (ListView) v.findViewById(android.R.id.list);
		lv.setScrollingCacheEnabled(false);

		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		final Coupon2 cupomEmitido = (Coupon2) adapter.getItem(position);

		listener.onCupomSelected(cupomEmitido);
	}

	@Override
	public void onResume() {
		super.onResume();
		ListView lv = getListView();
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		if (primeiraVezResume) {
			// Runs only on the first resume, and is skipped when posicaoInicial is -1.
			if (posicaoInicial != -1) {
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
	}
}
