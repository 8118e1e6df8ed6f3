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

/**
 * First step of the NTK login: checks e-mail and password on the base_url_ntk server, in the same
 * JSON envelope as ForgotPasswordRequest. The result is the server's reply as text, which
 * NtkRequest then sends to the mall as ntk_json to link the account.
 */
public final class LoginNtkRequest extends ApiTask {
    public String email;
    public String password;

    public LoginNtkRequest(LoginNtkActivity activity, String email, String password) {
        super(activity);
        this.email = email;
        this.password = password;
    }

    @Override public String getPath() {
        return "/login";
    }

    @Override public String buildUrl() {
        return RalratroPlazaApplication.appContext.getResources().getString(R.string.base_url_ntk) + getPath();
    }

    @Override public String getMethod() {
        return "POST";
    }

    @Override public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * The body is {"mob2all":{"user":{"email":...,"password":...}}}.
     */
    @Override public HttpEntity getEntity() throws JSONException, UnsupportedEncodingException {
        JSONObject user = new JSONObject();
        user.put("email", this.email);
        user.put("password", this.password);

        JSONObject m2all = new JSONObject();
        m2all.put("user", user);

        JSONObject o = new JSONObject();
        o.put("mob2all", m2all);

        return new StringEntity(o.toString(), "UTF-8");
    }

    /**
     * A reply without "mobile2all" is -1001; a false "response" flag is -422 with the server's
     * message when it sends one. Otherwise the whole reply is the result.
     */
    @Override public Object parseResponse(String response) throws JSONException, ErroConexaoException {
        JSONObject o = new JSONObject(response);

        if (o.isNull("mobile2all")) {
            throw new ErroConexaoException(-1001);
        }
        if (!o.getBoolean("response")) {
            if (o.isNull("message") || o.getString("message").equalsIgnoreCase("")) {
                throw new ErroConexaoException(-422);
            } else {
                throw new ErroConexaoException(-422, o.getString("message"));
            }
        }

        return response;
    }

    @Override public boolean useCache() {
        return false;
    }
}
