/*
 * Lists completed payments for a device id from the getWpsUrl host. The constructor used decides
 * the filtering. The TokenListener one keeps only items whose status is PAID_AND_SYNC. The
 * PixPaymentFragment one, given a non-null transaction id, adds idTransacao to the query and keeps
 * every item. The TicketPaymentListener one turns the filter off and keeps every item.
 */
package app.parking.net;

import android.content.Context;

import app.parking.model.ExtratoItem;
import app.parking.session.CardPrefs;
import app.parking.ui.PixPaymentFragment;
import app.parking.ui.TicketPaymentListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class PagamentosEfetuadosRequest extends BaseRequestTask {

  public String udid;

  public String idTransacao;

  public boolean filtroDesativado;

  public PagamentosEfetuadosRequest(Context context,
      TokenListener listener, String appId) {
    super(context, listener);
    udid = appId;
    filtroDesativado = false;
  }

  public PagamentosEfetuadosRequest(Context context,
      PixPaymentFragment listener, String appId, String transactionId) {

    super(context, listener);
    udid = appId;
    idTransacao = transactionId;
    filtroDesativado = false;
  }

  public PagamentosEfetuadosRequest(Context context,
      TicketPaymentListener listener, String appId) {
    super(context, listener);
    udid = appId;
    idTransacao = null;
    filtroDesativado = true;
  }

  @Override public final String getBaseUrl() {
    return getWpsUrl();
  }

  @Override public final String getMethod() {
    return "GET";
  }

  /**
   * The key is recomputed from udid by CardPrefs on each call, and values are concatenated as
   * given. Example: udid "u1" and idTransacao "t9" give "/2/pagamentosEfetuados?udid=u1&apiKey="
   * plus the key, plus "&idTransacao=t9".
   */
  @Override public final String getPath() {
    String caminho =
        "/2/pagamentosEfetuados" + "?udid=" + udid + "&apiKey="
            + CardPrefs.computeCardHash(context, udid);

    return (idTransacao != null) ? caminho + "&idTransacao=" + idTransacao
        : caminho;
  }

  @Override public final HttpEntity getEntity() {
    return null;
  }

  @Override public final Object parseResponse(String responseBody)
      throws JSONException {

    JSONArray jsonObjectResultado = new JSONArray(responseBody);

    List<ExtratoItem> resultado = new ArrayList<>();

    for (int cont = 0; cont < jsonObjectResultado.length(); cont++) {
      JSONObject jsonObjectPagamento = jsonObjectResultado.getJSONObject(cont);
      ExtratoItem item = new ExtratoItem(jsonObjectPagamento);
      // The filter applies only when no transaction id was given and filtering is on; a null
      // item.status there would throw NullPointerException.
      if (idTransacao == null && !filtroDesativado) {
        if (item.status.equals("PAID_AND_SYNC")) {
          resultado.add(item);
        }
      } else {
        resultado.add(item);
      }
    }
    return resultado;
  }
}
