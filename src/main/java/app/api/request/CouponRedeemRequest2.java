/*
 * Redeems an issued coupon by POSTing the reservation code to a path built from the coupon id. A
 * 400 reply becomes connection error -400, and its message joins the server's errors array with
 * newlines. If that body can't be read as JSON with an errors array, the error carries only the
 * code. Other status codes go to the parent's check.
 */
package app.api.request;

import app.payment.RedeemCouponCallback;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CouponRedeemRequest2 extends CookieRequest {
  public final String cupomId;
  public final String codigoReserva;

  public CouponRedeemRequest2(RedeemCouponCallback paramRedeemCouponCallback, String baseUrl, String cupomId, String codigoReserva) {
    super(paramRedeemCouponCallback, baseUrl);
    this.cupomId = cupomId;
    this.codigoReserva = codigoReserva;
  }

  @Override
  public final void checkStatusCode(int statusCode, String responseBody) {
    try
    {
      if (statusCode == 400)
      {
        try
        {
          // Example: errors ["a","b"] gives the message a, newline, b; every entry but the last is
          // followed by a newline, and the last is appended on its own.
          JSONArray localJSONArray = new JSONObject(responseBody).getJSONArray("errors");
          StringBuilder localStringBuilder = new StringBuilder();
          for (int i = 0; i < -1 + localJSONArray.length(); i++)
            localStringBuilder.append(localJSONArray.getString(i)).append("\n");
          localStringBuilder.append(localJSONArray.getString(-1 + localJSONArray.length()));
          throw new ErroConexaoException(-400, localStringBuilder.toString());
        }
        catch (JSONException localJSONException)
        {
          throw new ErroConexaoException(-400);
        }
      }
      super.checkStatusCode(statusCode, responseBody);
    }
    catch (Throwable throwable)
    {
      // The outer catch rethrows everything unchanged, including the -400 errors, without
      // declaring it.
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public final HttpEntity getEntity() throws java.io.UnsupportedEncodingException
  {
    ArrayList localArrayList = new ArrayList();
    // The only form field is codigo_reserva; the coupon id travels in the path.
    localArrayList.add(new BasicNameValuePair("codigo_reserva", this.codigoReserva));
    return new UrlEncodedFormEntity(localArrayList, "UTF-8");
  }

  @Override
  public final String getMethod()
  {
    return "POST";
  }

  @Override
  public final String getPath()
  {
    // Example: cupomId 42 gives /api/v1/cupons_emitidos/42/resgatar.json; the id is inserted
    // without encoding.
    StringBuilder localStringBuilder = new StringBuilder("/api/v1/cupons_emitidos/").append(this.cupomId).append("/resgatar.json");
    return localStringBuilder.toString();
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
