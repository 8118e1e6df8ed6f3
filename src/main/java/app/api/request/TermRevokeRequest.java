/*
 * Revokes a term by POSTing to a path supplied by the caller, with the revocation time when one is
 * given, and returns the updated cliente as a Customer. Status 400 and 422 both become connection
 * error -400, whose message joins the errors array with newlines. Other codes go to the parent's
 * check.
 */
package app.api.request;

import app.model2.Customer;

import app.util.DateFormatter;

import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TermRevokeRequest extends CookieRequest
{
  public final String path;
  public final long termoRevogadoEm;
  public final String motivo;

  public TermRevokeRequest(ParceirosActivity activity, String baseUrl, String path, long termoRevogadoEm, String motivo)
  {
    super(activity, baseUrl);
    this.path = path;
    this.termoRevogadoEm = termoRevogadoEm;
    this.motivo = motivo;
  }

  @Override
  public final void checkStatusCode(int statusCode, String responseBody)
  {
    try
    {
      // Every code other than 400 or 422 returns after the parent's check, so the error parsing
      // below runs only for those two.
      if ((statusCode != 400) && (statusCode != 422))
      {
        super.checkStatusCode(statusCode, responseBody);
        return;
      }
      JSONObject localJSONObject = new JSONObject(responseBody);
      StringBuilder localStringBuilder = new StringBuilder();
      JSONArray localJSONArray = localJSONObject.getJSONArray("errors");
      // Example: errors ["a","b","c"] gives a, b and c on separate lines, since each entry but the
      // last gets a trailing newline; a body that isn't valid JSON is rethrown as the JSON error
      // itself.
      for (int i = 0; i < -1 + localJSONArray.length(); i++)
        localStringBuilder.append(localJSONArray.getString(i)).append('\n');
      localStringBuilder.append(localJSONArray.getString(-1 + localJSONArray.length()));
      throw new ErroConexaoException(-400, localStringBuilder.toString());
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public final HttpEntity getEntity() throws java.io.UnsupportedEncodingException
  {
    ArrayList localArrayList = new ArrayList();
    // A time of zero or less leaves the form empty, so the POST carries no fields; otherwise
    // DateFormatter.formatTimestamp renders the value.
    if (this.termoRevogadoEm > 0L)
    {
      BasicNameValuePair localBasicNameValuePair = new BasicNameValuePair("termo_revogado_em", DateFormatter.formatTimestamp(this.termoRevogadoEm));
      localArrayList.add(localBasicNameValuePair);
    }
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
    return this.path;
  }

  @Override
  public final Object parseResponse(String responseBody)
  {
    // There is no try block here, so anything thrown while MallUtils or Customer parse the reply
    // propagates as it is.
    JSONObject localJSONObject = MallUtils.parseJsonObject(responseBody, "cliente");
    Customer localCustomer = new Customer(localJSONObject);
    return localCustomer;
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
