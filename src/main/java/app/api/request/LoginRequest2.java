/*
 * Signs a customer in by POSTing login, password and a token taken from branchKey as a form, and
 * returns the reply's cliente object as a Customer. The three fields must be set before the entity
 * is built. Status 401 becomes connection error -401, and 400 becomes -400 with the server's
 * errors joined by newlines; other codes go to the parent's check. The raw reply is stored in
 * responseBody2 before parsing, so it is available even when error -1001 is raised.
 */
package app.api.request;

import app.model2.Customer;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LoginRequest2 extends CookieRequest
{
  public String login;
  public String senha;
  public String branchKey;
  /**
   * Holds the last raw body passed to parseResponse; it is set before any check on it.
   */
  public String responseBody2;

  public LoginRequest2(RequestListener paramRequestListener, String baseUrl)
  {
    super(paramRequestListener, baseUrl);
  }

  @Override
  public final void checkStatusCode(int statusCode, String responseBody)
  {
    try
    {
      if (statusCode == 401)
        throw new ErroConexaoException(-401);
      if (statusCode == 400)
      {
        // A 400 body that isn't the expected JSON is not caught here; the JSON error itself is
        // rethrown, unlike the bare -400 of the coupon redeem request.
        JSONArray localJSONArray = new JSONObject(responseBody).getJSONArray("errors");
        String str = "";
        // Example: errors ["x", 5] gives x, newline, 5, because entries go through toString; an
        // empty array gives an empty message.
        for (int i = 0; i < localJSONArray.length(); i++)
        {
          if (i != 0)
            str = str + "\n";
          str = new StringBuilder(str).append(localJSONArray.get(i).toString()).toString();
        }
        throw new ErroConexaoException(-400, str);
      }
      super.checkStatusCode(statusCode, responseBody);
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
    BasicNameValuePair localBasicNameValuePair1 = new BasicNameValuePair("login", this.login);
    localArrayList.add(localBasicNameValuePair1);
    BasicNameValuePair localBasicNameValuePair2 = new BasicNameValuePair("senha", this.senha);
    localArrayList.add(localBasicNameValuePair2);
    // The form key is token, filled from the branchKey field.
    BasicNameValuePair localBasicNameValuePair3 = new BasicNameValuePair("token", this.branchKey);
    localArrayList.add(localBasicNameValuePair3);
    UrlEncodedFormEntity localUrlEncodedFormEntity = new UrlEncodedFormEntity(localArrayList, "UTF-8");
    return localUrlEncodedFormEntity;
  }

  @Override
  public final String getMethod()
  {
    return "POST";
  }

  @Override
  public final String getPath()
  {
    return "/conta/sign_in.json";
  }

  @Override
  public final Object parseResponse(String responseBody)
  {
    try
    {
      this.responseBody2 = responseBody;
      // When PlanMappings.isJsonNull flags cliente, the request fails with -1001 before MallUtils
      // parses the object.
      if (PlanMappings.isJsonNull(responseBody, "cliente"))
        throw new ErroConexaoException(-1001);
      JSONObject localJSONObject = MallUtils.parseJsonObject(responseBody, "cliente");
      Customer localCustomer = new Customer(localJSONObject);
      return localCustomer;
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public final boolean useCache()
  {
    return false;
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
