/*
 * Captures the outcome of a token request into one-element arrays shared with the caller, so a
 * synchronous caller can read the token or the error afterwards.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

public final class TokenRequestListener implements RequestListener {

	public final ErroConexaoException[] errors;
	public final LinkcAuthenticatedRequest.AuthToken[] tokens;

	public TokenRequestListener(LinkcAuthenticatedRequest.AuthToken[] tokens, ErroConexaoException[] errors) {
		this.tokens = tokens;
		this.errors = errors;
	}

	@Override
	public final void conexaoRetornouComErro(ApiTask request) {
		errors[0] = request.error;
	}

	@Override
	public final void conexaoRetornouComSucesso(ApiTask request) {
		// The result must be an AuthToken, or the cast throws.
		tokens[0] = (LinkcAuthenticatedRequest.AuthToken) request.getResult();
	}
}
