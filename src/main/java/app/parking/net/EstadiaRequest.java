/*
 * Fetches one Estadia record with a GET to the getNeposUrl host and builds an Estadia from the
 * JSON reply. The estacionamento id is read from the framework singleton at construction, and both
 * ids form the path. A 204 reply becomes a -404 ErroConexaoException before the inherited status
 * check runs.
 */
package app.parking.net;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.parking.model.Estadia;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class EstadiaRequest extends BaseRequestTask {

  public String estadiaId;
  public String estacionamentoId;

  public EstadiaRequest(Context context,
      TokenListener listener, String idEstadia) {
    super(context, listener);
    estadiaId = idEstadia;
    // Captured once, so getPath uses this value even if the framework's id changes later.
    estacionamentoId = MBFrameworkEstacionamento.getInstance(context)
                                                .getMBGaragemNepos()
                                                .getIdEstacionamento();
  }

  @Override public final String getBaseUrl() {
    return getNeposUrl();
  }

  /**
   * The reported body is the path itself, while the entity actually sent is the empty JSON object
   * "{}".
   */
  @Override public final String getBody() {
    return getPath();
  }

  @Override public final String getMethod() {
    return "GET";
  }

  @Override public final HttpEntity getEntity() {
    return new StringEntity(new JSONObject().toString(), "UTF-8");
  }

  @Override public final Map<String, String> getHeaders() {
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    return headers;
  }

  /**
   * Example: estacionamentoId "12" and estadiaId "abc" give "/Estadia/v1/12/abc"; a null id
   * appears as the text "null".
   */
  @Override public final String getPath() {
    return new StringBuffer().append("/Estadia/v1")
                             .append("/")
                             .append(estacionamentoId)
                             .append("/")
                             .append(estadiaId)
                             .toString();
  }

  @Override public final Object parseResponse(String resultadoHTTP)
      throws JSONException {
    Object resultado;
    JSONObject json = new JSONObject(resultadoHTTP);
    Estadia estadia = new Estadia(json);
    resultado = estadia;
    return resultado;
  }

  /**
   * A 204 carries no content, so it is reported as not found (-404) with the body text; every
   * other code goes to the base check.
   */
  @Override public final void checkStatus(int responseCode,
      String responseBody) throws ErroConexaoException, JSONException {
    if (responseCode == 204) {
      throw new ErroConexaoException(-404, responseBody);
    }
    super.checkStatus(responseCode, responseBody);
  }
}
