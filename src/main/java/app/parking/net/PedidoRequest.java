/*
 * Queries an order by ticket on the getNeposUrl host and fills an ExtratoNeposItem from the reply,
 * except that some statusPedidoValidacao values are raised as ErroConexaoException. The class is
 * not final: PedidoSimplesRequest keeps its path, method, headers and getResponse and replaces the
 * parsing. getResponse strips the same transaction, payment and receipt fields as
 * PedidoMidiaRequest before returning the reply text.
 */
package app.parking.net;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.parking.model.ExtratoNeposItem;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PedidoRequest extends BaseRequestTask {

  public String pedidoId;

  public PedidoRequest(Context context,
      TokenListener listener, String ticket) {
    super(context, listener);
    pedidoId = ticket;
  }

  @Override public final String getBaseUrl() {
    return getNeposUrl();
  }

  @Override public String getBody() {
    return getPath();
  }

  @Override public final String getMethod() {
    return "GET";
  }

  @Override public HttpEntity getEntity() {
    return new StringEntity(new JSONObject().toString(), "UTF-8");
  }

  @Override public final Map<String, String> getHeaders() {
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    return headers;
  }

  /**
   * Example: pedidoId "T1" gives "/Validacao/v1/ConsultarPedido/T1".
   */
  @Override public final String getPath() {
    return "/Validacao/v1/ConsultarPedido"
        + "/"
        + pedidoId;
  }

  @Override public Object parseResponse(String result)
      throws ErroConexaoException, JSONException {
    Object resultado;
    JSONObject jsonObjectResultado = new JSONObject(result);

    // The item is created empty and filled only after the status check, so a rejected status never
    // produces a half-filled item.
    ExtratoNeposItem item = new ExtratoNeposItem();

    // Statuses 4, 7, 9, 11 and 12 each throw an ErroConexaoException built from the context and
    // that same code. Any other status, or a missing or null one, lets the item be filled
    // normally.
    if (!jsonObjectResultado.isNull("statusPedidoValidacao")) {
      int statusPedido = jsonObjectResultado.getInt("statusPedidoValidacao");
      if (statusPedido == 4) {
        throw new ErroConexaoException(context, 4);
      }
      if (statusPedido == 7) {
        throw new ErroConexaoException(context, 7);
      }
      if (statusPedido == 9) {
        throw new ErroConexaoException(context, 9);
      }
      if (statusPedido == 11) {
        throw new ErroConexaoException(context, 11);
      }
      if (statusPedido == 12) {
        throw new ErroConexaoException(context, 12);
      }
    }

    item.fillFromJson(jsonObjectResultado);
    resultado = item;

    return resultado;
  }

  /**
   * A reply that is not a JSON object, or whose transacao parts are not objects, is returned as an
   * empty string; otherwise the cleaned JSON text is returned.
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
      retorno = null;
    }

    return retorno != null ? retorno.toString() : "";
  }
}
