/*
 * Sends a form-encoded POST of two fields to /conta/mobilicidade.json and turns the reply into a
 * Customer. The caller sets mobilicidadeJson and token before the request runs, because getEntity
 * reads them only when the body is built. checkStatusCode maps 400, 401 and 409 to
 * ErroConexaoException with negative codes. parseResponse reads the "cliente" object, and every
 * exception leaves through rethrow unchanged.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.Customer;

public final class LoginRequest extends CookieRequest
{
    public String mobilicidadeJson;
    public String token;

    public LoginRequest(RequestListener listener, String baseUrl) {
        super(listener, baseUrl);
    }

    @Override
    public final org.apache.http.HttpEntity getEntity() throws java.io.UnsupportedEncodingException {
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("mobilicidade_json", this.mobilicidadeJson));
        params.add(new org.apache.http.message.BasicNameValuePair("token", this.token));
        return new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8");
    }

    @Override
    public final java.lang.String getMethod() {
        return "POST";
    }

    @Override
    public final java.lang.String getPath() {
        return "/conta/mobilicidade.json";
    }

    @Override
    public final java.lang.Object parseResponse(java.lang.String response) {
        try {
            // isNull is true both when "cliente" is missing and when it is JSON null, and either
            // case fails with code -1001 instead of building an empty Customer.
            if(PlanMappings.isJsonNull(response, "cliente")) {
                throw new ErroConexaoException(-1001);
            }

            return new Customer(MallUtils.parseJsonObject(response, "cliente"));
        } catch (Throwable e) {
            // The ErroConexaoException thrown above, and any parsing error, pass out as they are,
            // not wrapped.
            throw rethrow(e);
        }
    }

    @Override
    public final void checkStatusCode(int statusCode, java.lang.String response) {
        try {
            if(statusCode == 400) {
                // The 400 and 409 errors carry the server's messages joined by parseErrors, while
                // 401 carries none. If the body has no "errors" array, the JSONException from
                // parseErrors leaves in place of the -400 error.
                throw new ErroConexaoException(-400, this.parseErrors(response));
            }

            if(statusCode == 401) {
                throw new ErroConexaoException(-401);
            }

            if(statusCode == 409) {
                throw new ErroConexaoException(-409, this.parseErrors(response));
            }

            // Any other status is handed to CookieRequest's own check.
            super.checkStatusCode(statusCode, response);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final String parseErrors(String response) {
        try {
            // Joins every entry of the "errors" array, one per line, so ["a","b"] gives a, a
            // newline, then b, and an empty array gives the empty string. Entries that are not
            // strings are added in their toString form.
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

            return message;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final boolean useCache() {
        return false;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
