package br.com.ralratro.mobitsplaza;

import app.model2.FilterItem;
import app.shopping.lists.FilterListAdapter;
import app.ui3.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

import app.analytics.Analytics;

public class ListarFiltrosDaPlantaActivity extends BaseActivity implements ListarFiltrosDaPlantaFragment.OnFiltroSelecionadoListener {
	public ArrayList<FilterItem> filtros;
	public ListarFiltrosDaPlantaFragment filtroFragment;
	public Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_filtro);

		filtros = new ArrayList<FilterItem>();

		final Intent intent = getIntent();
		if(intent != null)
		{
			// The extra replaces the empty list made above; getParcelableArrayListExtra gives null
			// if the extra is absent.
			filtros = intent.getParcelableArrayListExtra("filtrar");
		}

		filtroFragment = (ListarFiltrosDaPlantaFragment) RalratroPlazaApplication.screenFactory.createFragment(ListarFiltrosDaPlantaFragment.class);
		final Bundle args = new Bundle();
		args.putParcelableArrayList("filtrar", filtros);
		filtroFragment.setArguments(args);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.filtro_lista_frag, filtroFragment);
		// A plain commit is used because this runs in onCreate, before state can be saved.
		transaction.commit();
	}

	@Override
	public void onFiltroSelecionado(FilterItem filtro, FilterListAdapter adapter) {
		// Flips the item, updates the select-all title, and redraws the adapter the fragment
		// passed in so the checkmark changes.
		filtro.selecionado = !filtro.selecionado;
		atualizarTituloSelecionarTodos();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_selecionar_todos, menu);

		// Stored because atualizarTituloSelecionarTodos looks the item up in this menu; it is null
		// until this method runs.
		this.menu = menu;
		atualizarTituloSelecionarTodos();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_bt_aplicar) {
			Bundle params = new Bundle();
			String nome = this.getString(R.string.ga_planta);
			nome = this.truncateText(nome);
			params.putString("categoria", nome);
			analytics.logEvent("filtrar_lista", params);

			final Intent intent = new Intent();
			// Returns the whole list with each item's selecionado flag; the caller reads the
			// choice from those flags.
			intent.putExtra("filtros_selecionados", filtros);
			setResult(RESULT_OK, intent);
			this.finish();
			return true;
		} else if (item.getItemId() == R.id.menu_bt_selecionar_todos) {
			boolean selecionarTodos = (!todosSelecionados());

			for(int i = 0; i < filtros.size(); i++)
			{
				filtros.get(i).selecionado = selecionarTodos;
			}

			atualizarTituloSelecionarTodos();
			// The fragment builds a new adapter from the changed list so every row redraws.
			filtroFragment.reload(filtros);

			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		/**
		 * Trackeamento de tela
		 */
		Analytics.trackScreen(this, this.getString(R.string.ga_filtro_planta));
	}

	public void atualizarTituloSelecionarTodos()
	{
		// The title shows the action the button will perform next: unmark when all are marked,
		// mark otherwise.
		MenuItem menuSelecionarTodos = menu.findItem(R.id.menu_bt_selecionar_todos);
		//Caso todos estejam marcados:
		if(todosSelecionados())
		{
			menuSelecionarTodos.setTitle(R.string.menu_bt_desmarcar_todos);
		}
		//Caso um ou mais itens estejam desmarcados:
		else
		{
			menuSelecionarTodos.setTitle(R.string.menu_bt_marcar_todos);
		}
	}



	/*Retorna true se todos os itens estiverem selecionados*/
	private boolean todosSelecionados()
	{
		// An empty list counts as all selected, so the button then offers to unmark.
		boolean todosSelecionados = true;
		for(FilterItem filtro : filtros)
		{
			if(!filtro.selecionado)
			{
				todosSelecionados = false;
				break;
			}
		}

		return todosSelecionados;
	}


}
