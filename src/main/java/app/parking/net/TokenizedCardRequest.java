/*
 * Fetches a tokenized card by id with a GET to the getNeposUrl host; for example, cardId "c1"
 * gives the path "/Validacao/v1/ConsultarCartaoTokenizado/c1". parseResponse copies
 * tokenizationId, number, token and brand from the reply into public fields and returns the JSON
 * object itself, so callers can read either the fields or the object after completion.
 */
package app.parking.net;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;


import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class TokenizedCardRequest extends BaseRequestTask {

  public String tokenizationId;
  public String number;
  public String token;
  public String brand;

  public String cardId;

  public TokenizedCardRequest(PagarTicketNeposActivity activity,
      TokenListener callback, String idCartao) {
    super(activity, callback);
    cardId = idCartao;
  }

  @Override public final String getBaseUrl() {
    return getNeposUrl();
  }

  /**
   * The reported body is the path, while the entity sent is the empty JSON object "{}".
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

  @Override public final String getPath() {
    return "/Validacao/v1/ConsultarCartaoTokenizado/"
        + cardId;
  }

  @Override public final Object parseResponse(String resultadoHTTP)
      throws JSONException {
    Object resultado;
    JSONObject json = new JSONObject(resultadoHTTP);

    // Each getString throws JSONException when its key is missing or null, leaving the fields
    // before it set and those after it unchanged.
    tokenizationId = json.getString("tokenizationId");
    number = json.getString("number");
    token = json.getString("token");
    brand = json.getString("brand");

    resultado = json;
    return resultado;
  }

}
