/*
 * Posts an order with a token to the IncluirPedidoComToken path under the base URL from
 * getNeposUrl, using public fields the caller sets before sending. parseResponse turns a listed
 * set of status values into exceptions, stores status and identificacaoIntegracao on this object,
 * and returns the parsed JSON itself rather than a model. getBody hides the token and document.
 */
package app.parking.net;

import android.app.Application;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public final class TokenOrderRequest extends BaseRequestTask {
    public String stationId;
    public String mediaId;
    public String stayValue;
    public String token;
    public String document;
    /**
     * Written by parseResponse whenever the reply has a status, even when that status then throws.
     */
    public int status;
    /**
     * Keeps its previous value when the reply has no identificacaoIntegracao.
     */
    public String integrationId;

    public TokenOrderRequest(Application application, final TokenListener tokenListener) {
        super(application, tokenListener);
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getBaseUrl() {
        return getNeposUrl();
    }

    @Override
    public final String getPath() {
        return "/Validacao/v1/IncluirPedidoComToken";
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getEntity() {
        // Fields are sent as the strings set on this object; a null field is removed from the body
        // by org.json's put.
        JSONObject entity = new JSONObject();
        try {
            entity.put("idEstacionamento", stationId);
            entity.put("identificacaoMidia", mediaId);
            entity.put("valorEstadia", stayValue);
            // Fixed description for every order.
            entity.put("descricaoEstadia", "aplicativo");
            entity.put("document", document);
            entity.put("token", token);
            // The replace undoes org.json's '\/' escaping before UTF-8 encoding.
            return new StringEntity(entity.toString().replace("\\/", "/"), HTTP.UTF_8);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final String getBody() {
        String strBody = super.getBody();
        JSONObject body = null;
        try {
            body = new JSONObject(strBody);
            // token and document are removed from the base class's body text; non-JSON text gives
            // "".
            body.remove("token");
            body.remove("document");
        } catch (Exception e) {
            body = null;
        }

        return (body != null) ? body.toString() : "";
    }

    @Override
    public final String getResponse() {
        String strBody = super.getResponse();
        JSONObject body = null;
        try {
            // Nothing is removed; the reply text is only re-serialized, and non-JSON text gives
            // "".
            body = new JSONObject(strBody);
        } catch (Exception e) {
            body = null;
        }

        return (body != null) ? body.toString() : "";
    }

    @Override
    public final Object parseResponse(String response) throws ErroConexaoException, JSONException {
        JSONObject json = new JSONObject(response);

        if (!json.isNull("status")) {
            status = json.getInt("status");
            // Only 4, 7, 9, 11 and 12 throw, each built from the context with the same code; any
            // other value, such as 1, falls through.
            switch (status) {
                case 4:
                    throw new ErroConexaoException(context, 4);
                case 7:
                    throw new ErroConexaoException(context, 7);
                case 9:
                    throw new ErroConexaoException(context, 9);
                case 11:
                    throw new ErroConexaoException(context, 11);
                case 12:
                    throw new ErroConexaoException(context, 12);
            }
        }

        if (!json.isNull("identificacaoIntegracao")) {
            this.integrationId = json.getString("identificacaoIntegracao");
        }

        // The caller receives the JSONObject itself, with integrationId also kept on this request.
        return json;
    }

    @Override
    public final void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // Adds nothing to the parent's status handling.
        super.checkStatus(statusCode, response);
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
