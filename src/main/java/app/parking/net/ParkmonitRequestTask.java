/*
 * Posts a JSON body to the resource-defined Parkmonit base URL at /api/v1/frameworks. The body
 * carries the garage id, token, platform name, process name and a short check value derived
 * through SHA-1. parseResponse returns null, so a successful run leaves result null and the
 * listener only learns success or failure.
 */
package app.parking.net;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import app.navigation.CardHelper;
import app.api.request.PlanMappings;

public final class ParkmonitRequestTask extends BaseRequestTask {

  public ParkmonitRequestTask(Context context, TokenListener listener, String garagemId, String token) {
    super(context, listener);
    this.garageId = garagemId;
    this.token = token;
    this.packageName = context.getApplicationInfo().processName;
  }

  @Override
  public final String getBaseUrl() {
    return context.getString(R.string.base_url_parkmonit);
  }

  @Override
  public final Map<String, String> getHeaders() {
    return new java.util.HashMap<>(java.util.Collections.singletonMap("Content-Type", "application/json"));
  }

  @Override
  public final HttpEntity getEntity() {
    try {
      JSONObject json = new JSONObject();
      // The hash input starts as garage id, token and android joined together, and append2 adds
      // the process name and a salt. The hash field keeps six characters, indices 2 to 7, so a
      // digest starting a1b2c3d4e5 yields b2c3d4.
      StringBuilder toBase64 = new StringBuilder().append(garageId).append(token).append("android");
      String toEncrypt = PlanMappings.append2(toBase64, packageName, "YOUR_HASH_SALT");
      String encrypted = CardHelper.sha1Hex(toEncrypt);
      json.put("garagem", garageId).put("token", token).put("plataforma", "android")
          .put("host", packageName)
          .put("hash", encrypted.substring(2, 8));
      return new StringEntity(json.toString(), "UTF-8");
    } catch (Throwable t) {
      // Any failure is rethrown unchanged. Because getEntity runs inside performRequest, a
      // JSONException here ends as -1001 in executeRequest.
      throw rethrow(t);
    }
  }

  @Override
  public final Object parseResponse(String response) {
    return null;
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final String getPath() {
    return "/api/v1/frameworks";
  }

  // repassa a excecao original sem encapsula-la
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown while the compiler
    // treats the call as unchecked.
    throw (T) t;
  }

  public String garageId;
  public String token;
  public String packageName;
}
