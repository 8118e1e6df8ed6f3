/*
 * Logs in to a separate API to obtain an auth token, using HTTP Basic credentials read from string
 * resources. The full URL is the base_url_linkc resource plus /auth/login; buildUrl appends the
 * path itself and does not call getPath. The request body is an empty JSON object. The reply's
 * token and exp strings come back as a LinkcAuthenticatedRequest.AuthToken.
 */
package app.api.request;

import android.app.Application;
import android.util.Base64;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class LinkcLoginRequest extends BaseRequest
{
  public Application application;

  public LinkcLoginRequest(TokenRequestListener paramTokenRequestListener, Application paramApplication)
  {
    super(paramTokenRequestListener);
    this.application = paramApplication;
  }

  @Override
  public final String buildUrl()
  {
    return this.application.getString(R.string.base_url_linkc) + "/auth/login";
  }

  @Override
  public final HttpEntity getEntity()
  {
    JSONObject localJSONObject = new JSONObject();
    // The new empty object serializes to {}, sent as a UTF-8 string entity that matches the JSON
    // Content-Type header.
    return new StringEntity(localJSONObject.toString(), "UTF-8");
  }

  @Override
  public final Map<String, String> getHeaders()
  {
    // Credentials are joined as user:password, turned into bytes with the platform default charset
    // by getBytes, then Base64-encoded without line breaks, as a Basic Authorization value
    // requires.
    String str2 = Base64.encodeToString((this.application.getString(R.string.linkc_api_usuario) + ":" + this.application.getString(R.string.linkc_api_senha)).getBytes(), Base64.NO_WRAP);
    HashMap localHashMap = new HashMap();
    // Accept names a vendor media type that asks for version 1 of the API.
    localHashMap.put("Accept", "application/vnd.linkc.com.br; version=1");
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = str2;
    String str3 = String.format("Basic %s", arrayOfObject);
    localHashMap.put("Authorization", str3);
    localHashMap.put("Content-Type", "application/json");
    return localHashMap;
  }

  @Override
  public final String getMethod()
  {
    return "POST";
  }

  @Override
  public final String getPath()
  {
    return "/auth/login";
  }

  @Override
  public final Object parseResponse(String responseBody)
  {
    try
    {
      JSONObject localJSONObject = new JSONObject(responseBody);
      // Both keys are required, and getString throws if either is missing; exp is kept as the raw
      // string.
      String str2 = localJSONObject.getString("token");
      String str3 = localJSONObject.getString("exp");
      LinkcAuthenticatedRequest.AuthToken localAuthToken = new LinkcAuthenticatedRequest.AuthToken(str2, str3);
      return localAuthToken;
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
