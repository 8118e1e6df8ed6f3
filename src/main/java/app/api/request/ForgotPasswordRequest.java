/*
 * Asks the NTK service to send a password reset. It POSTs a JSON body holding the user's email and
 * reads a success flag from the JSON reply. It extends BaseRequest rather than CookieRequest, and
 * getUrl builds the full address from the base_url_ntk string resource, so the request does not
 * use the default host. On success nothing is returned; failures are raised as
 * ErroConexaoException.
 */
package app.api.request;

import br.com.ralratro.mobitsplaza.LoginNtkActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class ForgotPasswordRequest extends BaseRequest {
    public String email;

    public ForgotPasswordRequest(LoginNtkActivity activity, String email) {
        super(activity);
        this.email = email;
    }

    @Override public String getPath() {
        return "/esquecisenha";
    }

    @Override public String getUrl() {
        // The host comes from the application-wide context resources, not the activity, so that
        // context must be initialised before this runs.
        return RalratroPlazaApplication.appContext.getResources().getString(R.string.base_url_ntk) + "/esquecisenha";
    }

    @Override public String getMethod() {
        return "POST";
    }

    @Override public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override public HttpEntity getEntity() throws JSONException, UnsupportedEncodingException {
        JSONObject o = new JSONObject();

        JSONObject m2all = new JSONObject();

        // The body becomes {"mob2all":{"user":{"email":...}}}, sent as UTF-8 text to match the
        // JSON Content-Type header.
        JSONObject cliente = new JSONObject();
        cliente.put("email", this.email);
        m2all.put("user", cliente);

        o.put("mob2all", m2all);

        return new StringEntity(o.toString(), "UTF-8");
    }

    @Override public Object parseResponse(String response) throws JSONException, ErroConexaoException {
        JSONObject o = new JSONObject(response);

        // The reply must carry a non-null "mobile2all" key, or it is treated as an empty answer
        // (-1001).
        if (o.isNull("mobile2all")) {
            throw new ErroConexaoException(-1001);
        }
        // A missing "response" key makes getBoolean throw JSONException. A false value becomes
        // -422, with the server's message only when it is present and non-empty.
        if (o.getBoolean("response") == false) {
            if(o.isNull("message") || o.getString("message").equalsIgnoreCase("")) {
                throw new ErroConexaoException(-422);
            } else {
                throw new ErroConexaoException(-422, o.getString("message"));
            }
        }

        return null;
    }

    @Override public void checkStatusCode(int responseCode, String response) throws ErroConexaoException, JSONException {
        super.checkStatusCode(responseCode, response);
    }
}
