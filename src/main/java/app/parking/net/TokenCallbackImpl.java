/*
 * Writes a login outcome into slot 0 of an array shared with AuthenticatedRequest.getHeaders: on
 * success, the request's result cast to AuthToken; on failure, an empty token expiring at epoch 0.
 */
package app.parking.net;

public final class TokenCallbackImpl implements TokenListener {

  public final AuthenticatedRequest.AuthToken[] tokenRef;

  public TokenCallbackImpl(final AuthenticatedRequest.AuthToken[] tokenRef) {
    super();
    this.tokenRef = tokenRef;
  }

  @Override public final void onSuccess(final BaseRequestTask conexao) {
    tokenRef[0] = (AuthenticatedRequest.AuthToken) conexao.result;
  }

  @Override public final void onFailure(final BaseRequestTask conexao) {
    tokenRef[0] = new AuthenticatedRequest.AuthToken(null, 0L);
  }

}
