/*
 * Updates the customer's profile with a form PUT to /conta/clientes.json and reads the updated
 * Customer from the reply's "cliente" object. The caller fills the public fields before the
 * request runs, and getEntity sends each one under its snake_case form name. On status 422,
 * checkStatusCode turns the server's per-field errors into a multi-line message. It uses the
 * Android Context to look up field labels, so context must be non-null on that path.
 */
package app.api.request;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import org.json.JSONException;

import app.model2.Customer;
import app.util.TextFormatter;

public final class UpdateClientRequest extends CookieRequest
{
    public Context context;
    public String nome;
    public String cpf;
    public String rg;
    public String email;
    public String sexo;
    public String tipoLogradouro;
    public String logradouro;
    public String numero;
    public String complemento;
    public String bairro;
    public String cidade;
    public String estado;
    public String cep;
    public String ddd;
    public String telefone;
    public String dataNascimento;

    public UpdateClientRequest(Context context, RequestListener listener, String baseUrl) {
        super(listener, baseUrl);
        this.context = context;
    }

    @Override
    public final org.apache.http.HttpEntity getEntity() throws java.io.UnsupportedEncodingException {
        // All sixteen fields are sent on every update, in this order, whether or not the caller
        // set them.
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("nome", this.nome));
        params.add(new org.apache.http.message.BasicNameValuePair("cpf", this.cpf));
        params.add(new org.apache.http.message.BasicNameValuePair("rg", this.rg));
        params.add(new org.apache.http.message.BasicNameValuePair("email", this.email));
        params.add(new org.apache.http.message.BasicNameValuePair("sexo", this.sexo));
        params.add(new org.apache.http.message.BasicNameValuePair("tipo_logradouro", this.tipoLogradouro));
        params.add(new org.apache.http.message.BasicNameValuePair("logradouro", this.logradouro));
        params.add(new org.apache.http.message.BasicNameValuePair("numero", this.numero));
        params.add(new org.apache.http.message.BasicNameValuePair("complemento", this.complemento));
        params.add(new org.apache.http.message.BasicNameValuePair("bairro", this.bairro));
        params.add(new org.apache.http.message.BasicNameValuePair("cidade", this.cidade));
        params.add(new org.apache.http.message.BasicNameValuePair("estado", this.estado));
        params.add(new org.apache.http.message.BasicNameValuePair("cep", this.cep));
        params.add(new org.apache.http.message.BasicNameValuePair("ddd", this.ddd));
        params.add(new org.apache.http.message.BasicNameValuePair("telefone", this.telefone));
        params.add(new org.apache.http.message.BasicNameValuePair("data_nascimento", this.dataNascimento));
        return new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8");
    }

    @Override
    public final java.lang.String getMethod() {
        return "PUT";
    }

    @Override
    public final java.lang.String getPath() {
        return "/conta/clientes.json";
    }

    @Override
    public final java.lang.Object parseResponse(java.lang.String response) {
        try {
            // A missing or JSON-null "cliente" fails with code -1001 and an empty message.
            if(PlanMappings.isJsonNull(response, "cliente")) {
                throw new ErroConexaoException(-1001, "");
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
            if(statusCode == 422) {
                java.lang.String message = "";
                try {
                    // The 422 body is read as an object that maps each field name to an array of
                    // messages; fields whose value is null are skipped.
                    org.json.JSONObject errors = new org.json.JSONObject(response);
                    java.util.Iterator<String> keys = errors.keys();
                    while(keys.hasNext()) {
                        java.lang.String key = keys.next();
                        if(!errors.isNull(key)) {
                            org.json.JSONArray keyErrors = errors.getJSONArray(key);
                            int i;
                            for(i = 0; i < keyErrors.length(); ++i) {
                                // Every message after the first starts on a new line, so a body
                                // with one message for cpf and one for email gives two lines.
                                if(!message.equalsIgnoreCase("")) {
                                    message = message + "\n";
                                }

                                // label from a "validacao_<field>" string resource, else from the field name
                                int labelId = this.context.getResources().getIdentifier("validacao_" + key, "string", this.context.getPackageName());
                                java.lang.String label;
                                // getIdentifier returns 0 when no such resource exists, which
                                // sends the lookup to the fallback below.
                                if(labelId > 0) {
                                    label = this.context.getString(labelId);
                                }
                                else {
                                    // For data_nascimento, the text "data nascimento" goes through
                                    // TextFormatter.format.
                                    label = TextFormatter.format(key.replace("_", " "));
                                }

                                // Each line is the label, a colon and the server's message for
                                // that field.
                                message = String.format("%s%s: %s", message, label, keyErrors.getString(i));
                            }
                        }
                    }
                }
                catch(JSONException e) {
                    // A malformed body, or a field whose value isn't an array, stops the loop
                    // here. The -422 error is still thrown with the lines built so far, which may
                    // be none.
                    e.printStackTrace();
                }

                throw new ErroConexaoException(-422, message);
            }

            if(statusCode == 401) {
                throw new ErroConexaoException(-401);
            }

            // Other statuses go to CookieRequest's own check.
            super.checkStatusCode(statusCode, response);
        } catch (Throwable e) {
            // The -422 and -401 errors leave as thrown, unwrapped.
            throw rethrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
