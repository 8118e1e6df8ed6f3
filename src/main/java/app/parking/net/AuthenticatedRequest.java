/*
 * Base for requests that carry a bearer token and go to the getLinkcUrl host. getHeaders reads the
 * token and its expiry in epoch milliseconds from private shared preferences. When the token is
 * empty or ends within five minutes, it runs a LinkcLoginRequest and waits for its status. A
 * TokenCallbackImpl writes the resulting AuthToken into a one-element array, and that token and
 * expiry are saved back to preferences before the Authorization header is built. Subclasses supply
 * path, method and parsing, since the URL and headers are final here.
 */
package app.parking.net;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AuthenticatedRequest extends BaseRequestTask {


  /**
   * No separator is added between base and path, so subclass paths begin with a slash, as in
   * "/permanencias?ticket=123".
   */
  @Override public final String buildUrl() {
    String requestUrl = getLinkcUrl() + this.getPath();
    return requestUrl;
  }

  @Override public final String getBaseUrl() {
    return getLinkcUrl();
  }

  /**
   * Immutable token and expiry pair; a null token becomes the empty string, which getHeaders
   * treats as having no token.
   */
  public static final class AuthToken {

    public final String token;
    public final Date expiration;

    public static final SimpleDateFormat DATE_FORMAT =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
    public static final String TAG =
        AuthenticatedRequest.class.getSimpleName ( );

    /**
     * The expiry is epoch milliseconds, the same form stored under linkc_token_exp.
     */
    public AuthToken(final String token, final long expiration) {
      super();
      this.token = (token != null) ? token : "";
      this.expiration = new Date(expiration);
    }

    /**
     * Null, empty or unparseable expiry text yields the epoch, Date(0), which lies in the past, so
     * getHeaders renews such a token.
     */
    public AuthToken(final String token, final String expiration) {
      super();
      this.token = (token != null) ? token : "";
      Date data;
      if (expiration != null && !expiration.equals("")) {
        try {
          data = DATE_FORMAT.parse(expiration);
        } catch (final ParseException e) {
          Log.e(TAG, "formatarIso: erro ao ler data salva", e);
          data = new Date(0);
        }
      } else {
        data = new Date(0);
      }
      this.expiration = data;
    }
  }

  public AuthenticatedRequest(final Application application,
      final TokenListener callback) {
    super(application, callback);
  }

  @Override public final Map<String, String> getHeaders() {

    final Map<String, String> headers = new HashMap<>();
    headers.put("Accept", "application/vnd.linkc.com.br; version=1");

    String token;

    final SharedPreferences prefs;
    prefs =
        this.context.getSharedPreferences("MBFrameworkEstacionamento",
            Context.MODE_PRIVATE);

    final String keyToken = "linkc_token";
    final String keyTokenExp = "linkc_token_exp";

    token = prefs.getString(keyToken,
        "");

    // With this default, a token stored without an expiry counts as expired at once.
    final long tokenExpInLong = 0;

    final long tokenExp = prefs.getLong(keyTokenExp, tokenExpInLong);

    final AuthToken tokenOld = new AuthToken(token, tokenExp);

    // A missing token or one expiring within five minutes is renewed.
    final boolean failedToLogin =
        tokenOld.token.equals("") ||
        tokenOld.expiration.before(
            new Date(System.currentTimeMillis() + (5L * 60L * 1000L)));

    if (failedToLogin) {
      final AuthToken[] tokenManager = new AuthToken[1];
      final TokenCallbackImpl tokenLinkCallback;
      tokenLinkCallback = new TokenCallbackImpl(tokenManager);
      final LinkcLoginRequest requester =
          new LinkcLoginRequest(this.context, tokenLinkCallback);
      // Status 0 is taken as success: onSuccess then stores the login result, while any other
      // status calls onFailure, which stores an empty token with expiry 0.
      final int status = requester.executeRequest().intValue();

      // The callback stores the new token in tokenManager.
      if (requester.listener != null) {
        if (status == 0) {
          requester.listener.onSuccess(requester);
        } else {
          requester.listener.onFailure(requester);
        }
      }

      // Whatever the callback left is saved, so after a failed login the empty token and zero
      // expiry are written, the next call tries to log in again, and this header reads "Bearer "
      // with nothing after it.
      final SharedPreferences.Editor editor = prefs.edit();

      token = tokenManager[0].token;
      editor.putString(keyToken, tokenManager[0].token);
      editor.putLong(keyTokenExp, tokenManager[0].expiration.getTime());
      editor.apply();
    }

    headers.put("Authorization", String.format("Bearer %s", token));
    headers.put("Content-Type", "application/json");
    return headers;
  }

}
