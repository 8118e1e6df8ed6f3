package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.StoreListRequest;

import android.os.Bundle;
import android.util.Log;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

/**
 * Activity para listagem de todas as lojas de alimentação do shopping.
 * Sobrescreve a ListarLojasActivity e faz os ajustes necessários.
 */
public class ListarLojasAlimentacaoActivity extends ListarLojasActivity {

	/**
	 * Retorna o recurso da imagem a ser exibida no feedback de lista vazia.
	*/
	@Override
	public final int getEmptyImageRes() {
		return 2131231570;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Diferencia ações de lojas e alimentação.
	 */
	@Override
	public final String getAreaLojas() {
		// Only the food expansion area is kept as given; any other value, null included, uses the
		// food default area.
		if (this.getString(R.string.area_alimentacao_expansao).equals(area)) {
			return area;
		}
		else {
			return this.getString(R.string.area_alimentacao_padrao);
		}
	}
	
	/**
	 * Atualiza o título a depender da área 
	 */
	@Override
	public final void atualizarTituloArea() {
		if (area != null && area.length() > 0 && this.getString(R.string.area_alimentacao_expansao).equals(area)) {
			setMenuTitle(this.getString(R.string.actionbar_alimentacao_expansao));
		}
	}
		
	/**
	 * Mostra mensagem em caso de erro na conexão com a API, sem fechar a view de busca.
	 */
	@Override
	public final void conexaoRetornouComErro(ApiTask task) {
		// Fecha o diálogo de progresso.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		String msg = task.error.getMensagem();
		
		if (task instanceof StoreListRequest) {
			if (task.error.getCodigo() == -1000 || task.error.getCodigo() == -1002) {
				// true checks the cached food stores.
				verificarListaVazia(true);
			} else {
				// Exibe msg de erro de conexão.
				Log.e(this.getClass().getSimpleName(), this.getResources().getString(R.string.erro_conexao_lojas_alimentacao) + task.error);
		        Snackbar.make(findViewById(R.id.lista_lojas_layout), msg, Snackbar.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public final void onBackPressed() {
		// Define o resultado como OK antes de fechar.
		this.setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
}
