/*
 * Authenticated GET that fetches a Permanencia for a ticket, passing the whole reply object to its
 * constructor. getBody reports the path, such as "/permanencias?ticket=123", as the body.
 */
package app.parking.net;

import android.app.Application;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.model.Permanencia;

public final class PermanenciaRequest extends AuthenticatedRequest {

  public String ticket;

  public PermanenciaRequest(Application app,
      TokenListener listener, String ticket) {
    super(app, listener);
    this.ticket = ticket;
  }

  @Override public final String getMethod() {
    return "GET";
  }

  @Override public final String getBody() {
    return getPath();
  }

  /**
   * No payload is sent; the ticket travels only in the query string.
   */
  @Override public final HttpEntity getEntity() {
    return null;
  }

  @Override public final String getPath() {
    return "/permanencias?ticket=" + ticket;
  }

  @Override public final Object parseResponse(String result)
      throws JSONException {
    Object resultado;
    JSONObject jsonObjectResultado = new JSONObject(result);
    Permanencia permanence = new Permanencia(jsonObjectResultado);
    resultado = permanence;
    return resultado;
  }

}
