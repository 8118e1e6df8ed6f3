/*
 * Sends a password change as a PUT form, with the cookie given to the constructor, and reads
 * nothing back from a success. A 422 reply becomes one ErroConexaoException with code -422 whose
 * message has a line per refused value. Any other status goes to the parent check. The three
 * password fields must be set before the body is built.
 */
package app.api.request;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the logged-in client's password: the current one ("senha_atual") and the new one twice
 * ("password", "password_confirmation"), as a UTF-8 form. A 422 lists the refused fields, one
 * "label: message" line each; the screen clears the fields whose names the reply mentions.
 */
public final class ChangePasswordTask extends CookieRequest {

    /**
     * Used only on a 422, to look up field labels, so it must not be null when one arrives.
     */
    public Context context;
    /**
     * The three passwords are read when getEntity builds the body; a null one is still added as a
     * pair.
     */
    public String currentPassword;
    public String newPassword;
    public String confirmPassword;

    public ChangePasswordTask(RequestListener listener, Context context, String cookie) {
        super(listener, cookie);
        this.context = context;
    }

    @Override public String getPath() {
        return "/conta/senha.json";
    }

    @Override public String getMethod() {
        return "PUT";
    }

    @Override public boolean useCache() {
        return false;
    }

    @Override public HttpEntity getEntity() throws UnsupportedEncodingException {
        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("senha_atual", currentPassword));
        nvps.add(new BasicNameValuePair("password", newPassword));
        nvps.add(new BasicNameValuePair("password_confirmation", confirmPassword));
        // Non-ASCII characters in the passwords are percent-encoded as UTF-8 bytes.
        return new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
    }

    /**
     * The screen reads nothing from a success.
     */
    @Override public Object parseResponse(String response) {
        return null;
    }

    @Override public void checkStatusCode(int statusCode, String response) throws ErroConexaoException, JSONException {
        // For example, {"password":["is too short","does not match"],"email":null} with no
        // validacao_password string gives "password: is too short\npassword: does not match", and
        // email is skipped.
        if (statusCode == 422) {
            String message = "";
            try {
                JSONObject errors = new JSONObject(response);
                Iterator<String> keys = errors.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (errors.isNull(key)) {
                        continue;
                    }
                    // A value that is not an array throws here; the catch below keeps the lines
                    // already built.
                    JSONArray keyErrors = errors.getJSONArray(key);
                    // Label from a "validacao_<field>" string when the app has one, else the field name.
                    int labelId = context.getResources().getIdentifier("validacao_" + key, "string", context.getPackageName());
                    // getIdentifier returns 0 when no such string exists; then "senha_atual"
                    // becomes "senha atual".
                    String label = labelId > 0 ? context.getString(labelId) : key.replace("_", " ");
                    for (int i = 0; i < keyErrors.length(); i++) {
                        // A break goes only between lines, so the first line has no leading
                        // newline.
                        if (!message.equalsIgnoreCase("")) {
                            message = message + "\n";
                        }
                        message = String.format("%s%s: %s", message, label, keyErrors.getString(i));
                    }
                }
            } catch (JSONException e) {
                // A reply that is not a JSON object leaves the message empty, and the exception
                // below is still thrown.
                e.printStackTrace();
            }
            // Every 422 ends here, so it never reaches the parent's status check.
            throw new ErroConexaoException(-422, message);
        }

        super.checkStatusCode(statusCode, response);
    }
}
