/*
 * Lists the mall's stores from the local SQLite table "lojas", filtered by the food flag and area
 * passed as fragment arguments and optionally by a case-insensitive name search. The stores are
 * grouped into titled sections by name, by floor or by area, as the "ordenacao" argument selects.
 * onAttach takes the host activity as the LojaSelectedListener. onCreate builds the sections, the
 * StoreListAdapter and the starting scroll position, and the first onResume scrolls to that
 * position. Each click on a list item is passed to the host as a Store2.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Floor;
import app.model2.Store2;

import app.navigation.ItemComparator;
import app.navigation.NameComparator;
import app.navigation.OrderComparator;
import app.navigation.SectionGroup;

import app.shopping.lists.StoreListAdapter;

import br.com.ralratro.mobitsplaza.db.StoreDbHelper;

import br.com.ralratro.mobitsplaza.db.StoreDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class ListarLojasFragment extends RalratroPlazaListFragment {

	public interface LojaSelectedListener {
		void onLojaSelected(Store2 loja);
	}
	/**
	 * Host activity, cast in onAttach; it receives every clicked store.
	 */
	private LojaSelectedListener mListener;
	/**
	 * Store to scroll to. After buscarPosicaoInicial it is the matching instance from the list;
	 * with no "loja" argument it is the first store of the first section.
	 */
	private Store2 lojaInicial;

	/**
	 * Set in onCreate and cleared on the first onResume, so the starting selection is applied only
	 * once.
	 */
	private boolean primeiraVezResume;
	private int posicaoInicial;

	private StoreListAdapter adapter;
	private ArrayList<SectionGroup> secoes;

	/**
	 * Finds the flat list position of lojaInicial, counting one row for each section header and
	 * one row for each store, and returns 0 if no store equals it. Example: section A holds 2
	 * stores and section B holds 3, and the target is B's second store. i goes -1, 0 (A), 1, 2, 3
	 * (B), 4, 5, so the method returns 5.
	 */
	private int buscarPosicaoInicial() {
		boolean achou = false;
		int i = -1;
		for (SectionGroup g : secoes) {
			i++;
			for (Store2 it : g.items) {
				i++;
				if (it.equals(lojaInicial)) {
					lojaInicial = it;
					achou = true;
					break;
				}
			}
			if (achou) {
				break;
			}
		}
		return achou ? i : 0;
	}

	/**
	 * Keeps only the stores whose name contains busca, with both strings lower-cased in the
	 * default locale; a null busca keeps every store. The list from buscarLojas is cleared and
	 * refilled in place, so the same instance is returned.
	 */
	private ArrayList<Store2> filtrar(boolean alimentacao, String area, String busca) {

		ArrayList<Store2> lojas = buscarLojas(alimentacao, area);

		if (busca != null) {
			ArrayList<Store2> lojasFiltradas = new ArrayList<Store2>();
			for (Store2 loja : lojas) {
				if (loja.name.toLowerCase(Locale.getDefault())
						.contains(busca.toLowerCase(Locale.getDefault()))) {
					lojasFiltradas.add(loja);
				}
			}
			lojas.clear();
			lojas.addAll(lojasFiltradas);
		}

		return lojas;
	}

	private ArrayList<SectionGroup> ordenarLojas(ArrayList<Store2> lojas, int tipoOrdenacao) {

		ArrayList<SectionGroup> secoes = null;

		// The sort type is compared with two integer resources; any other value falls through to
		// grouping by area.
		if (tipoOrdenacao == getResources().getInteger(R.integer.tipo_ordenacao_alfabetica)) {
			secoes = SectionGroup.groupByName(lojas);
		}
		else if (tipoOrdenacao == getResources().getInteger(R.integer.tipo_ordenacao_piso)) {
			// The stores are sorted by name first, so each floor's list keeps name order. A store
			// on several floors is added under each of them, and equal floors merge through
			// Floor's equals and hashCode.
			HashMap<Floor, ArrayList<Store2>> listas = new HashMap<Floor, ArrayList<Store2>>();
			ArrayList<Store2> lojasClone1 = new ArrayList<Store2>(lojas);
			Collections.sort(lojasClone1, new NameComparator());
			for (Store2 loja : lojasClone1) {
				for (Floor piso : loja.floors) {
					if (!listas.containsKey(piso))
						listas.put(piso, new ArrayList<Store2>());
					listas.get(piso).add(loja);
				}
			}
			Iterator it = listas.entrySet().iterator();
			// HashMap order is arbitrary, so the floor keys are collected and sorted with
			// OrderComparator to fix the section order.
			ArrayList<Floor> pisos = new ArrayList<Floor>();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry<Floor, ArrayList<Store2>>) it.next();
				pisos.add((Floor) entry.getKey());
			}
			Comparator<Floor> pc = new OrderComparator();
			Collections.sort(pisos, pc);
			secoes = new ArrayList<SectionGroup>();
			for (Floor piso : pisos) {
				String titulo = piso.name;
				ArrayList<Store2> items = listas.get(piso);
				SectionGroup g = new SectionGroup();
				g.name = titulo;
				g.items = items;
				secoes.add(g);
			}
		}
		else {
			secoes = new ArrayList<SectionGroup>();
			// A new section starts each time the area differs from the previous store's area, so
			// the ItemComparator sort is what puts stores of one area next to each other. Example:
			// sorted areas X, X, Y give section X with two stores and section Y with one.
			ArrayList<Store2> areasClone2 = new ArrayList<Store2>(lojas);
			Comparator<Store2> areaComparator = new ItemComparator();
			Collections.sort(areasClone2, areaComparator);
			SectionGroup group = null;
			for (Store2 area : areasClone2) {
				if (group == null || !group.name.equals(area.area)) {
					String label = area.area;
					group = new SectionGroup(label);
					secoes.add(group);
				}
				group.items.add(area);
			}
		}

		return secoes;
	}

	/**
	 * Runs a DISTINCT query on "lojas" with is_alimentacao bound to 1 or 0 and area bound to the
	 * given value. Each row is mapped through StoreDao.fromCursor in cursor order, and the cursor
	 * is closed before the list is returned.
	 */
	public ArrayList<Store2> buscarLojas(boolean alimentacao, String area) {
		SQLiteDatabase db = StoreDbHelper.getInstance(
				getActivity().getApplicationContext()).getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query(true, "lojas",
					StoreDao.COLUMNS,
					"is_alimentacao=? AND area=?" ,
					new String[] {
						String.valueOf(alimentacao?1:0),
						area
					},
					null, null, null, null);
		}
		catch (SQLException e) {
		}
		ArrayList<Store2> lojas = new ArrayList<Store2>();
		if (c.moveToFirst()) {
			do {
				Store2 i = StoreDao.fromCursor(c);
				lojas.add(i);
			} while (c.moveToNext());
		}
		c.close();
		return lojas;
	}

	public StoreListAdapter getLojasAdapter(Context ctx,
			ArrayList<SectionGroup> secoes) {
		return new StoreListAdapter(ctx, secoes);
	}

	public void listar() {
		setListAdapter(adapter);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		try {
			mListener = (LojaSelectedListener) activity;
		} catch (ClassCastException castException) {
			throw new ClassCastException(activity.toString()
					+ " deve implementar OnLojaSelectedListener");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		Log.e("devtag", "onCreate");
		// With no arguments nothing is built, so adapter and secoes stay null and no list adapter
		// is set.
		if (args != null) {
			boolean alimentacao = args.getBoolean("alimentacao");
			String area = args.getString("area");
			int tipoOrdenacao = args.getInt("ordenacao");
			String termoBusca = args.getString("busca");
			ArrayList<Store2> lojas = filtrar(alimentacao, area, termoBusca);
			secoes = ordenarLojas(lojas, tipoOrdenacao);

			adapter = getLojasAdapter(getActivity(), secoes);

			lojaInicial = (Store2) args.getParcelable("loja");

			if (lojaInicial != null) {
				posicaoInicial = buscarPosicaoInicial();
			}
			else {
				// With no requested store, the first store of the first section becomes
				// lojaInicial and the list starts at the top.
				if (!secoes.isEmpty()) {
					lojaInicial = secoes.get(0).items.get(0);
				}
				posicaoInicial = 0;
			}

			primeiraVezResume = true;

			listar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.lista_lojas_frag, container, false);

		ListView lv = (ListView) v.findViewById(android.R.id.list);
		lv.setScrollingCacheEnabled(false);

		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		final Store2 loja = (Store2) adapter.getItem(position);

		mListener.onLojaSelected(loja);
	}

	@Override
	public void onResume() {
		super.onResume();
		ListView lv = getListView();
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Later resumes skip this, so coming back to the fragment keeps the user's scroll
		// position.
		if (primeiraVezResume) {
			primeiraVezResume = false;
			setSelection(posicaoInicial);
		}
	}
}
