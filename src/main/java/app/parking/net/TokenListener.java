/*
 * Success and failure callbacks, each given the request task that finished.
 */
package app.parking.net;

public interface TokenListener {

  void onSuccess(BaseRequestTask tarefa);

  void onFailure(BaseRequestTask tarefa);
}
