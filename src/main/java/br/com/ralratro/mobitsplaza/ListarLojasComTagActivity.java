package br.com.ralratro.mobitsplaza;

import app.api.request.StoreTagRequest;
import app.model2.Store2;
import app.navigation.AccountPrefs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

/**
 * Activity base para listagem de todas as lojas de determinada tag.
 * Ele estende o ListarLojasActivity, para ser base para classes específicas que precisam de 
 * algum ajuste para pegar a lista destinada a ela
 *
 */
public class ListarLojasComTagActivity extends ListarLojasActivity {

	/**
	 * Tag das lojas a listar
	 */
	public String tag;
	
	/**
	 * Tarefa de chamada à API para carregar as lojas pela tag.
	 */
	public StoreTagRequest tarefaTag;
	
	/**
	 * Faz a chamada à API para carregar as lojas. Exibe o diálogo de progresso.
	 */
	@Override
	public final void carregarLojas() {
		// Cria e inicia a tarefa de atualização na API.
		tarefaTag = new StoreTagRequest(this, tag, AccountPrefs.getCookie(this));
		// This class tracks its request in tarefaTag, not tarefaAtual. The dialog's cancel handler
		// clears tarefaTag.
		tarefaTag.start();
		
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (tarefaTag != null) {
					tarefaTag.cancelRequest();
					tarefaTag = null;
				}
			}
			
		});
	}
	
	/**
	 * Cria o fragmento com as informações de ordenação.
	 * @param ordenacao ordenação na qual a lista será exibida.
	 * @param busca texto a ser buscado.
	 */
	@Override
	public final void criarFragmentLista(int ordenacao, String busca) {
		ListarLojasComTagFragment list = (ListarLojasComTagFragment) RalratroPlazaApplication.screenFactory.createFragment(ListarLojasComTagFragment.class);
		Bundle args = new Bundle();
		args.putString("area", getAreaLojas());
		args.putBoolean("alimentacao", (Object) this instanceof ListarLojasAlimentacaoActivity);
		args.putInt("ordenacao", ordenacao);
		args.putString("busca", busca);
		// lojas is null until the first non-empty reply. The fragment then reads an empty list.
		args.putParcelableArrayList("lojas", lojas); //Enviando a lista de lojas recebida pela API para o Fragment
		list.setArguments(args);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		ft.replace(R.id.lojas_lista_frag, list);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Verifica se a lista de lojas é vazia. Cada activity de listagem de lojas deve decidir o que fazer com a lista de lojas vazia.
	 * @param alimentacao indica se lojas de alimentação são buscadas (ou as de entretenimento).
	 */
	@Override
	public final void verificarListaVazia(boolean alimentacao) {				
		// Se houver lojas recebidas, exibe a lista.
		if (lojas != null) {
			int qtdLojas = lojas.size();
			if (qtdLojas > 0) {			
				aplicarOrdenacao(ordenacao, null);
			}
		} else {
			showNoInternet(R.id.lojas_wrapper_layout);
		}
		
	}
	
	public ArrayList<Store2> lojas;
	
	@Override
	public final String getAreaAnalytics() {
		// May be null when the intent carries no tag.
		return tag;
	}
	
	/**
	 * Guarda as lojas retornadas na API e exibe a lista.
	 * @param lojas a lista de lojas retornada na API.
	 */
	@Override
	public final void salvarLojas(ArrayList<Store2> lojas) {
		// Nothing is written to the database. An empty reply keeps the previous list in the field
		// while the empty view is shown.
		if (!lojas.isEmpty()) {
			this.lojas = lojas;
			aplicarOrdenacao(ordenacao, null);
		} else {
			configureEmptyList();
			showEmptyList(R.id.lojas_wrapper_layout);
		}
	}
	
	/**
	 * Pega os extras enviados por outras activities para poder configurar a lista
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// tag must be set before super.onCreate, because that call starts carregarLojas, which
		// reads tag.
		if (getIntent() != null) {
			tag = getIntent().getStringExtra("tag");
		}
		super.onCreate(savedInstanceState);
		
		//Pega o recurso para montar o componente de texto segundo a tag usada
		String strTitle = getString(this.getResources().getIdentifier("actionbar_" + tag.replace("-", "_"), "string", this.getPackageName()));
		// The title resource is named after the tag with hyphens replaced by underscores: tag
		// "a-b" looks up actionbar_a_b. If that resource does not exist, getIdentifier returns 0
		// and getString throws.
		setMenuTitle(strTitle);
	}
	
}
