/*
 * Variant of PedidoRequest for an ExtratoNeposCallback listener. It keeps the same path, GET
 * method, headers and field-stripping getResponse, but builds an ExtratoNeposItem straight from
 * the reply, so no statusPedidoValidacao value raises an error here.
 */
package app.parking.net;

import android.content.Context;

import app.parking.model.ExtratoNeposItem;
import app.parking.ui.ExtratoNeposCallback;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class PedidoSimplesRequest extends PedidoRequest {

  public PedidoSimplesRequest(Context context,
      ExtratoNeposCallback listener, String ticket) {
    super(context, listener, ticket);
  }

  @Override public final HttpEntity getEntity() {
    return new StringEntity(new JSONObject().toString(), "UTF-8");
  }

  @Override public final String getBody() {
    return getPath();
  }

  @Override public final Object parseResponse(String result)
      throws JSONException {
    Object resultado;
    JSONObject jsonObjectResultado = new JSONObject(result);
    ExtratoNeposItem pedido = new ExtratoNeposItem(jsonObjectResultado);
    resultado = pedido;
    return resultado;
  }
}
