/*
 * Sends the ticket's plate in a POST to /2/placa on the getWpsUrl host, reusing TicketRequest's
 * fields, status checks and parsing. The JSON body matches the ticket body except that it carries
 * placa in place of numeroTicket. The inherited final getBody drops placa from the body text it
 * reports, and getResponse drops placa and cartaoMascarado from the reply text.
 */
package app.parking.net;

import android.content.Context;

import app.parking.model.Nota;
import app.parking.model.ParkingTicket;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlacaRequest extends TicketRequest {

  public PlacaRequest(Context context, TokenListener listener,
      ParkingTicket ticket, String appId) {
    super(context, listener, ticket, appId);
  }

  @Override public final String getMethod() {
    return "POST";
  }

  /**
   * apiKey is the key TicketRequest computed at construction, so "k" gives "/2/placa?apiKey=k".
   */
  @Override public final String getPath() {
    return new StringBuffer().append("/2/placa?apiKey=")
                             .append(apiKey)
                             .toString();
  }

  @Override public final HttpEntity getEntity() {
    JSONObject jsonBody;

    try {
      jsonBody = new JSONObject();

      jsonBody.put("idGaragem", garagemId);

      // A missing promotion is sent as explicit JSON null, so idPromocao is always present.
      if (ticket.getPromotion() != null) {
        jsonBody.put("idPromocao", ticket.getPromotion().getIdPromocao());
      } else {
        jsonBody.put("idPromocao", JSONObject.NULL);
      }

      JSONArray jsonArrayTiposPromocao = new JSONArray();
      jsonArrayTiposPromocao.put("SIMPLE");
      jsonArrayTiposPromocao.put("CUPOM");

      jsonBody.put("tiposPromocao", jsonArrayTiposPromocao);

      JSONArray jsonArrayNotas = new JSONArray();

      if (ticket.getNotes() != null) {
        for (Nota n : ticket.getNotes()) {
          jsonArrayNotas.put(n.toJson());
        }
      }
      jsonBody.put("notas", jsonArrayNotas);

      jsonBody.put("udid", udid);

      jsonBody.put("placa", ticket.getPlate());

      // org.json writes '/' as '\/', and the replace turns it back, so a note value "a/b" is sent
      // as "a/b".
      return new StringEntity(jsonBody.toString().replace("\\/", "/"), "UTF-8");
    } catch (JSONException e) {
      throw rethrow(e);
    }
  }

  @Override public final Map<String, String> getHeaders() {
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    return headers;
  }

  @Override public final String getResponse() {
    String resultado = super.getResponse();

    JSONObject retorno;
    try {
      retorno = new JSONObject(resultado);
      retorno.remove("placa");
      retorno.remove("cartaoMascarado");
    } catch (Exception e) {
      retorno = null;
    }
    return (retorno != null) ? retorno.toString() : "";
  }

  // Rethrows a checked exception without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(
      Throwable thrown) throws T {
    throw (T) thrown;
  }
}
