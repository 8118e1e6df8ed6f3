/*
 * Asks for password recovery by posting the form field "container" to /RecoveryPassword with the
 * bearer token from AccessTokenRequest. parseResponse first turns a failed token fetch into error
 * 10502. It then reads the JSON "error" flag and raises the server's codeError and message; on
 * success it returns null.
 */
package app.api.request;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecoveryPasswordRequest extends AccessTokenRequest {
   public String container;


    public RecoveryPasswordRequest(Context context, RequestListener listener, String container) {
        super(context, listener);
        this.container = container;
    }


    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final HttpEntity getEntity() throws UnsupportedEncodingException {
        // Encodes the body as UTF-8 form data, "container=<value>".
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("container", container));
        return new UrlEncodedFormEntity(params, "UTF-8");
    }


    @Override
    public final String getPath() {
        return "/RecoveryPassword";
    }

    @Override
    public final Object parseResponse(String body) throws ErroConexaoException, JSONException {
        // Checked before the body, so a failed token fetch is reported instead of whatever the
        // server returned for this request.
        if (this.tokenError != null) {
            throwConnectionError(10502, tokenError);
        }

        JSONObject json = new JSONObject(body);
        // A missing "error" key throws JSONException; when the flag is true, the "codeError" and
        // "message" keys must also be present.
        if (json.getBoolean("error") == true) {
            throwConnectionError(json.getInt("codeError"), json.getString("message"));
        }

        return null;
    }
}
