/*
 * Sends a POST to /AuthUser whose form body carries only the container value, then returns the
 * JSON reply as a string. The parent's tokenError is checked before the body is read, so a token
 * failure from an earlier step becomes connection error 10502. If the reply's UserResponseData
 * object has error set to true, it becomes a connection error with the server's code and message.
 * Otherwise the email held by this request is written into UserResponseData and the whole reply is
 * returned re-serialized.
 */
package app.api.request;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class AuthUserRequest extends AccessTokenRequest
{
  public String email;
  public String container;

  public AuthUserRequest(Context paramContext, RequestListener paramRequestListener, String email, String container)
  {
    super(paramContext, paramRequestListener);
    this.email = email;
    this.container = container;
  }

  @Override
  public final HttpEntity getEntity() throws java.io.UnsupportedEncodingException
  {
    // Only container goes into the form, encoded as UTF-8 application/x-www-form-urlencoded; the
    // email field is used only when the reply is parsed.
    ArrayList localArrayList = new ArrayList();
    BasicNameValuePair localBasicNameValuePair = new BasicNameValuePair("container", this.container);
    localArrayList.add(localBasicNameValuePair);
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
    return "/AuthUser";
  }

  @Override
  public final Object parseResponse(String responseBody)
  {
    try
    {
      String str1 = this.tokenError;
      if (str1 != null)
      {
        throwConnectionError(10502, str1);
        // throw null ends the branch, so parsing never goes on after a token error.
        throw null;
      }
      JSONObject localJSONObject = new JSONObject(responseBody);
      JSONObject localJSONObject2 = localJSONObject.getJSONObject("UserResponseData");
      if (localJSONObject2.getBoolean("error"))
      {
        throwConnectionError(localJSONObject2.getInt("codeError"), localJSONObject2.getString("message"));
        throw null;
      }
      // localJSONObject2 is the nested object held by localJSONObject, so writing into it puts the
      // email into the string returned below.
      localJSONObject2.put("email", this.email);
      return localJSONObject.toString();
    }
    catch (Throwable throwable)
    {
      // Every failure, including JSON errors and the connection errors above, is rethrown without
      // wrapping.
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
