/*
 * Follows the same pattern as LoginRequest but for /conta/ntk.json: a form POST of ntk_json and
 * token whose reply's "cliente" object becomes a Customer. Status 401 and 409 become
 * ErroConexaoException with codes -401 and -409. Unlike LoginRequest, 400 has no special case and
 * goes to CookieRequest's check.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.Customer;

public final class NtkRequest extends CookieRequest
{
    public String ntkJson;
    public String token;

    public NtkRequest(RequestListener listener, String baseUrl) {
        super(listener, baseUrl);
    }

    @Override
    public final org.apache.http.HttpEntity getEntity() throws java.io.UnsupportedEncodingException {
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("ntk_json", this.ntkJson));
        params.add(new org.apache.http.message.BasicNameValuePair("token", this.token));
        return new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8");
    }

    @Override
    public final java.lang.String getMethod() {
        return "POST";
    }

    @Override
    public final java.lang.String getPath() {
        return "/conta/ntk.json";
    }

    @Override
    public final java.lang.Object parseResponse(java.lang.String response) {
        try {
            // A missing or JSON-null "cliente" fails with code -1001.
            if(PlanMappings.isJsonNull(response, "cliente")) {
                throw new ErroConexaoException(-1001);
            }

            return new Customer(MallUtils.parseJsonObject(response, "cliente"));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final boolean useCache() {
        return false;
    }

    @Override
    public final void checkStatusCode(int statusCode, java.lang.String response) {
        try {
            if(statusCode == 401) {
                throw new ErroConexaoException(-401);
            }

            if(statusCode == 409) {
                // The 409 message is built inline the same way LoginRequest.parseErrors does it,
                // with each entry of "errors" on its own line, so ["taken"] gives taken. A body
                // without that array raises a JSONException, which leaves through rethrow in place
                // of the -409 error.
                org.json.JSONArray errors = new org.json.JSONObject(response).getJSONArray("errors");
                String message = "";
                int i;
                for(i = 0; i < errors.length(); i = i + 1) {
                    if(i != 0) {
                        message = message + "\n";
                    }

                    StringBuilder builder = new StringBuilder();
                    builder.append(message);
                    builder.append(errors.get(i).toString());
                    message = builder.toString();
                }

                throw new ErroConexaoException(-409, message);
            }

            // Other statuses fall through to CookieRequest's check.
            super.checkStatusCode(statusCode, response);
        } catch (Throwable e) {
            // The ErroConexaoException thrown above passes out as is, not wrapped.
            throw rethrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
