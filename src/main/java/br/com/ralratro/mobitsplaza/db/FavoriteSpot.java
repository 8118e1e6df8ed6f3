package br.com.ralratro.mobitsplaza.db;

/**
 * A store the user marked as favourite, as kept in the local "favoritos" table.
 */
public class FavoriteSpot {

	/** Id of the store ("loja_id"). */
	public int id;
	public String nome;
	public String descricao;
	public String imagem;
	/** 1 when the store has a menu, else 0. */
	public int cardapio;
	/** 1 while the store is active, else 0. A store is active when it is marked. */
	public int ativa = 1;
}
