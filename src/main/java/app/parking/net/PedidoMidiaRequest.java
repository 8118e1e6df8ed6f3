/*
 * Looks up an order for a ticket value and the estacionamento id on the getNeposUrl host and
 * parses the reply into an ExtratoNeposItem. As a side effect it keeps identificacaoIntegracao in
 * integrationId. getResponse hands out the reply with some transaction, payment and receipt fields
 * removed, or an empty string when the reply is not a JSON object.
 */
package app.parking.net;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;

import app.parking.model.ExtratoNeposItem;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class PedidoMidiaRequest extends BaseRequestTask {

  public String pedidoId;
  public String estacionamentoId;

  public String integrationId;

  public PedidoMidiaRequest(Context context,
      TokenListener listener, String ticket) {
    super(context, listener);
    pedidoId = ticket;
    estacionamentoId = MBFrameworkEstacionamento.getInstance(context)
                                                .getMBGaragemNepos()
                                                .getIdEstacionamento();
  }

  @Override public final String getBaseUrl() {
    return getNeposUrl();
  }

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
   * The ticket comes before the estacionamento id: "T1" and "12" give
   * "/Validacao/v1/ConsultarPedidoPorMidia/T1/12".
   */
  @Override public final String getPath() {
    return new StringBuffer().append("/Validacao/v1/ConsultarPedidoPorMidia/")
                             .append(pedidoId)
                             .append("/")
                             .append(estacionamentoId)
                             .toString();
  }

  @Override public final Object parseResponse(String result)
      throws JSONException {
    final JSONObject json = new JSONObject(result);
    // When the key is missing or JSON null, integrationId keeps its previous value, which is null
    // on a fresh object.
    if (!json.isNull("identificacaoIntegracao")) {
      integrationId = json.getString("identificacaoIntegracao");
    }
    return new ExtratoNeposItem(json);
  }

  /**
   * Removes documentoTomador from transacao, bandeira and codAutorizacao from
   * transacao.formaPagamento, and numeroControleRecibo, numeroRecibo and serieRecibo from
   * transacao.recibo; each nested object is touched only when present and not null.
   */
  @Override public final String getResponse() {
    String resultado = super.getResponse();

    JSONObject retorno = null;
    try {
      retorno = new JSONObject(resultado);

      if (!retorno.isNull("transacao")) {
        JSONObject jsonTransacao = retorno.getJSONObject("transacao");
        jsonTransacao.remove("documentoTomador");

        if (!jsonTransacao.isNull("formaPagamento")) {
          JSONObject jsonFormaPagamento =
              jsonTransacao.getJSONObject("formaPagamento");
          jsonFormaPagamento.remove("bandeira");
          jsonFormaPagamento.remove("codAutorizacao");
        }

        if (!jsonTransacao.isNull("recibo")) {
          JSONObject jsonRecibo = jsonTransacao.getJSONObject("recibo");
          jsonRecibo.remove("numeroControleRecibo");
          jsonRecibo.remove("numeroRecibo");
          jsonRecibo.remove("serieRecibo");
        }
      }

    } catch (Exception e) {
      // Any failure, such as a null or non-object reply or a transacao that is not an object, ends
      // in an empty string rather than the raw text.
      retorno = null;
    }

    return retorno != null ? retorno.toString() : "";
  }
}
