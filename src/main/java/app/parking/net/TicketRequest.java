/*
 * Submits a ticket with a POST to /2/ticket on the getWpsUrl host and turns a valid reply into a
 * ParkingTicket. The constructor captures the device id, a key computed from it by CardPrefs, and
 * the garage id from the framework singleton; getEntity sends these with the promotion and notes.
 * checkStatus maps some errorCode values and HTTP codes to ErroConexaoException, and parseResponse
 * raises -422 when ticketValido is false. PlacaRequest extends this class and overrides the
 * method, path, entity and response.
 */
package app.parking.net;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.parking.model.Nota;
import app.parking.model.ParkingTicket;
import app.parking.session.CardPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketRequest extends BaseRequestTask {

  public ParkingTicket ticket;
  public String udid;
  public int garagemId;
  public String apiKey;

  public TicketRequest(Context context, TokenListener listener,
      ParkingTicket ticket, String appId) {
    super(context, listener);
    this.ticket = ticket;
    udid = appId;
    // Both values are computed once here and reused by getPath and getEntity, including
    // PlacaRequest's.
    apiKey = CardPrefs.computeCardHash(context, appId);
    garagemId = MBFrameworkEstacionamento.getInstance(context).getGaragem();
  }

  @Override public final String getBaseUrl() {
    return getWpsUrl();
  }

  @Override public String getMethod() {
    return "POST";
  }

  /**
   * Example: apiKey "k" gives "/2/ticket?apiKey=k".
   */
  @Override public String getPath() {
    return new StringBuffer().append("/2/ticket")
                             .append("?apiKey=")
                             .append(apiKey)
                             .toString();
  }

  @Override public HttpEntity getEntity() {
    JSONObject jsonBody;

    try {
      jsonBody = new JSONObject();

      jsonBody.put("idGaragem", garagemId);

      if (ticket.getPromotion() != null) {
        jsonBody.put("idPromocao", ticket.getPromotion().getIdPromocao());
      } else {
        jsonBody.put("idPromocao", JSONObject.NULL);
      }

      // Both promotion types are always sent, in this order.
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

      // org.json drops a key whose value is null, so a null ticket number leaves numeroTicket out
      // of the body.
      jsonBody.put("numeroTicket", ticket.getTicketNumber());

      jsonBody.put("udid", udid);

      return new StringEntity(jsonBody.toString().replace("\\/", "/"), "UTF-8");
    } catch (JSONException e) {
      throw rethrow(e);
    }
  }

  @Override public Map<String, String> getHeaders() {
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    return headers;
  }

  /**
   * Because this method is final, PlacaRequest's reported body also loses placa; text that is not
   * a JSON object is reported as an empty string.
   */
  @Override public final String getBody() {
    String requisicao = super.getBody();

    JSONObject retorno;
    try {
      retorno = new JSONObject(requisicao);
      retorno.remove("placa");
    } catch (Exception e) {
      retorno = null;
    }
    return (retorno != null) ? retorno.toString() : "";
  }

  @Override public String getResponse() {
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

  @Override public final Object parseResponse(String result)
      throws ErroConexaoException, JSONException {
    Object resultado;
    JSONObject jsonObjectResultado = new JSONObject(result);

    // getBoolean throws JSONException when ticketValido is missing, so such a reply fails instead
    // of counting as invalid.
    if (jsonObjectResultado.getBoolean("ticketValido")) {
      ParkingTicket t = new ParkingTicket(jsonObjectResultado);

      JSONArray jsonArrayNotas;
      ArrayList<Nota> notas = new ArrayList<>();

      // A missing or null notas key leaves an empty list, never null, on the returned ticket.
      if (!jsonObjectResultado.isNull("notas")) {
        jsonArrayNotas = jsonObjectResultado.getJSONArray("notas");
        for (int i = 0; i < jsonArrayNotas.length(); i++) {
          notas.add(new Nota(jsonArrayNotas.getJSONObject(i)));
        }
      }
      t.notes = notas;


      // When the submitted and returned promotions share an id, the returned promotion takes the
      // local title. For example, local id 5 titled "X" and reply id 5 give "X". With different
      // ids, or a null promotion on either side, the returned promotion is left untouched.
      if (this.ticket.promotion != null && t.promotion != null
          && this.ticket.promotion.getIdPromocao()
          == t.promotion.getIdPromocao()) {
        t.promotion.setTitulo(this.ticket.promotion.getTitulo());
      }

      resultado = t;
    } else {
      // The server's mensagemValidacao is used when present; otherwise the exception is built from
      // the context and -422.
      throw jsonObjectResultado.isNull("mensagemValidacao") ? new
          ErroConexaoException(
          context,
          -422)
          : new ErroConexaoException(-422,
              jsonObjectResultado.getString("mensagemValidacao"));
    }
    return resultado;
  }

  /**
   * The body is parsed for every status, so a non-JSON body throws JSONException before any code
   * is checked. errorCode 7, 27, 28, 30, 31, 33, 37, 38, 39 or 45 becomes -1003 whatever the HTTP
   * code. Otherwise 400, 401, 404 and 500 map to their negatives and 403 maps to -422, each
   * carrying mensagem, which is empty if absent. Any other status, such as 200, returns normally.
   * Example: HTTP 404 with errorCode 30 throws -1003, not -404.
   */
  @Override public final void checkStatus(int responseCode,
      String responseBody) throws ErroConexaoException, JSONException {

    JSONObject jsonObjectResultado = null;
    boolean isIndisponibilidade = false;
    String mensagem = "";

    jsonObjectResultado = new JSONObject(responseBody);

    if (!jsonObjectResultado.isNull("errorCode")) {

      int error = jsonObjectResultado.getInt("errorCode");

      if (error == 30) {
        isIndisponibilidade = true;
      } else if (error == 27) {
        isIndisponibilidade = true;
      } else if (error == 45) {
        isIndisponibilidade = true;
      } else if (error == 37) {
        isIndisponibilidade = true;
      } else if (error == 38) {
        isIndisponibilidade = true;
      } else if (error
          == 33) {
        isIndisponibilidade = true;
      } else if (error == 31) {
        isIndisponibilidade = true;
      } else if (error == 28) {
        isIndisponibilidade = true;
      } else if (error == 7) {
        isIndisponibilidade = true;
      } else if (error == 39) {
        isIndisponibilidade = true;
      }
    }

    if (!jsonObjectResultado.isNull("mensagem")) {
      mensagem = jsonObjectResultado.getString("mensagem");
    }

    if (isIndisponibilidade) {
      throw new ErroConexaoException(-1003,
          mensagem);
    } else if (responseCode == 400) {
      throw new ErroConexaoException(-400,
          mensagem);
    } else if (responseCode == 401) {
      throw new ErroConexaoException(-401,
          mensagem);
    } else if (responseCode == 403) {
      throw new ErroConexaoException(-422,
          mensagem);
    } else if (responseCode == 404
        && !isIndisponibilidade) {
      throw new ErroConexaoException(-404,
          mensagem);
    } else if (responseCode == 500
        && !isIndisponibilidade) {
      throw new ErroConexaoException(-500,
          mensagem);
    }
  }

  // Rethrows a checked exception without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(
      Throwable thrown) throws T {
    throw (T) thrown;
  }
}
