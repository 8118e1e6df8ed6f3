/*
 * Records that the customer accepted the terms by POSTing the acceptance time, form-encoded and
 * not cached, to "/api/v1/nepos.json". The reply's "cliente" object is returned as an updated
 * Customer. checkStatusCode maps 409 to -409, and 400 and 422 both to -400 with the server's
 * errors joined into one message; other statuses go to the parent.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.Customer;
import app.util.DateFormatter;

public final class TermsAcceptRequest extends CookieRequest {

    /**
     * A value of zero or less means no acceptance time is sent.
     */
    public final long termsAcceptedAt;

    public TermsAcceptRequest(RequestListener listener, String cookie, long termsAcceptedAt) {
        super(listener, cookie);

        this.termsAcceptedAt = termsAcceptedAt;
    }

    @Override public String getPath() {
        return "/api/v1/nepos.json";
    }

    @Override public String getMethod() {
        return "POST";
    }

    @Override public boolean useCache() {
        return false;
    }

    @Override public HttpEntity getEntity() throws UnsupportedEncodingException {
        List<NameValuePair> nvps = new ArrayList<>();

        // When the timestamp is not positive, the form body is sent empty rather than with a blank
        // field.
        if (termsAcceptedAt > 0) {
            nvps.add(new BasicNameValuePair("termo_aceito_em", DateFormatter.formatTimestamp(termsAcceptedAt)));
        }

        return new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
    }

    @Override public Object parseResponse(String response) throws JSONException, ErroConexaoException {
        if (new JSONObject(response).isNull("cliente")) {
            throw new ErroConexaoException(-1001);
        }

        JSONObject o = new JSONObject(response).getJSONObject("cliente");
        return new Customer(o);
    }

    @Override public void checkStatusCode(int responseCode, String response) throws JSONException, ErroConexaoException {
        if (responseCode == 409) {
            throw new ErroConexaoException(-409);
        } else if (responseCode == 400 || responseCode == 422) {
            JSONObject o = new JSONObject(response);

            StringBuilder message = new StringBuilder();
            JSONArray errors = o.getJSONArray("errors");
            // The loop stops before the last entry so that no trailing newline is added. For
            // example, ["a","b","c"] gives "a\nb\nc". The array must hold at least one entry; with
            // none, the final index is -1 and getString throws JSONException.
            for (int x = 0; x < errors.length() - 1; x++) {
                message.append(errors.getString(x));
                message.append('\n');
            }
            message.append(errors.getString(errors.length() - 1));
            throw new ErroConexaoException(-400, message.toString());
        }

        super.checkStatusCode(responseCode, response);
    }

}
