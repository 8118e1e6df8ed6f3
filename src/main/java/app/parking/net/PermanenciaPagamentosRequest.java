/*
 * Authenticated GET that lists payments for a tag, using the bearer header and URL from
 * AuthenticatedRequest, and maps each element of the reply's permanencia_pagamentos array, in
 * order, to an ExtratoLinkcItem.
 */
package app.parking.net;

import android.app.Application;

import app.parking.model.ExtratoLinkcItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PermanenciaPagamentosRequest extends AuthenticatedRequest {

  public String tag;

  public PermanenciaPagamentosRequest(Application app,
      TokenListener listener, String tag) {
    super(app, listener);
    this.tag = tag;
  }

  @Override public final String getMethod() {
    return "GET";
  }

  @Override public final HttpEntity getEntity() {
    return null;
  }

  /**
   * The tag is concatenated as given and a page size of 10000 is requested in one call, so tag
   * "A1" gives "/permanencia_pagamentos?tag=A1&per_page=10000".
   */
  @Override public final String getPath() {
    return "/permanencia_pagamentos?tag=" + tag + "&per_page=10000";
  }

  @Override public final Object parseResponse(String result)
      throws JSONException {
    JSONObject jsonObjectResultado = new JSONObject(result);

    // A reply without this array throws JSONException, while an empty array gives an empty list.
    JSONArray jsonArray
        = jsonObjectResultado.getJSONArray("permanencia_pagamentos");

    List<ExtratoLinkcItem> resultado = new ArrayList<>();

    for (int cont = 0; cont < jsonArray.length(); cont++) {
      JSONObject jsonObjectPermanenciaPagamento =
          jsonArray.getJSONObject(cont);

      ExtratoLinkcItem itemExtrato =
          new ExtratoLinkcItem(jsonObjectPermanenciaPagamento);
      resultado.add(itemExtrato);
    }
    return resultado;
  }

}
