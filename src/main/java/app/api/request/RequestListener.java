package app.api.request;

/**
 * Classes que tiverem interesse em "escutar" eventos de conexão (como ao receber sucesso ou erro)
 * devem implementar esta interface e se registrar em objetos que extendem a classe {@link BaseRequest}.
 * Objetos que implementem esta interface devem definir quaisquer procedimentos como atualizar a UI
 * de acordo com o resultado retornado pela conexão. Para usar os dados retornados pela requisição,
 * use {@link BaseRequest#getResult()}.
 *
 * Objetos registrados serão informados dos(as) eventos/mudanças de resultados a partir do objeto passado como
 * parâmetro no qual a conexão foi executada. Assim, cada instância de objetos que implementem essa classe deve
 * executar apenas uma instância de BaseRequest no determinado momento para evitar problemas (do contrário, ela pode
 * ignorar o erro de uma requisição executada anteriormente, porque em algum momento pode ser notificado
 * pela requisição posterior)
 *
 */
public interface RequestListener {
	/** Informa que a requisição foi executada com sucesso e que o resultado já está em mao (getResult) */
	void conexaoRetornouComSucesso(ApiTask requisicao);

    /** Informa que a requisição executada não foi processada com sucesso.
     * Os informações adicionais do erro podem ser vistos no campo error */
	void conexaoRetornouComErro(ApiTask requisicao);

}
