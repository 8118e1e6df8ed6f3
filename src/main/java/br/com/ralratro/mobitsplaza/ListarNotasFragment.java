/*
 * Fragment that shows the receipts passed in its "notas" argument in a grid, filled by a
 * NotesAdapter. Tapping a cell opens NotaActivity, passing the whole list together with the tapped
 * index.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.shopping.lists.NotesAdapter;
import app.model2.Nota;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.ExpandableHeightGridView;

import java.util.ArrayList;

public class ListarNotasFragment extends RalratroPlazaFragment {
	private ExpandableHeightGridView gridview;
	private ArrayList<Nota> notas;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// If no arguments were set, notas stays null and the adapter is built with null.
			notas = bundle.getParcelableArrayList("notas");
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View fragmentView = inflater.inflate(R.layout.lista_notas_frag, container, false);
		// The grid is assigned here; onActivityCreated uses it, relying on the lifecycle to call
		// onCreateView first.
		gridview = (ExpandableHeightGridView) fragmentView.findViewById(R.id.gridview);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NotesAdapter nAdapter=new NotesAdapter(getActivity(), notas);
		gridview.setAdapter(nAdapter);
		gridview.setExpanded(true);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The intent's target class comes from whatever object the screen factory returns
				// for NotaActivity.
				Intent i = new Intent(getActivity(), RalratroPlazaApplication.screenFactory.createActivity(NotaActivity.class).getClass());
				Bundle bundle = new Bundle();
				// The detail screen receives the entire list plus the tapped position, not just a
				// single item.
				bundle.putParcelableArrayList("notas", notas);
				bundle.putInt("posicao", position);
				i.putExtras(bundle);
				startActivity(i);
					
			}
		});
	}
}
