/*
 * Registers a receipt by posting its NFe URL, form-encoded as recibo[url_nfe], to the receipts
 * endpoint with the session cookie. The same UTF-8 content comes from getEntity as a StringEntity,
 * or from writeBody onto a connection stream. A 400 response becomes an ErroConexaoException
 * carrying the server's error texts; a successful body is not parsed.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cria um recibo.
 */
public final class NfeReceiptRequest extends CookieRequest {

    public String url;

    public NfeReceiptRequest(RequestListener listener, String url, String cookie) {
        super(listener, cookie);
        this.url = url;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final HttpEntity getEntity() throws UnsupportedEncodingException {
        return new StringEntity(String.format("recibo[url_nfe]=%s", URLEncoder.encode(url, "UTF-8")));
    }

    @Override
    public final void writeBody(OutputStream nativeBody) throws IOException {
        String content = String.format("recibo[url_nfe]=%s", URLEncoder.encode(url, "UTF-8"));

        if(content != null){
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(nativeBody, "UTF-8"));
            writer.write(content);
            writer.flush();
            writer.close();
            // Closing the writer and the stream ends the body, so nothing more can be written to
            // the connection afterwards.
            nativeBody.close();
        }
    }

    @Override
    public final void checkStatusCode(int statusCode, String body) throws ErroConexaoException, JSONException {
        // Error texts are joined with newlines, so ["a","b"] becomes "a\nb". A null or absent
        // "errors" gives an empty message, and a non-JSON body throws JSONException. The code -400
        // marks the server's validation failure.
        if (statusCode == HttpStatus.SC_BAD_REQUEST) {
            String errorMessage = "";
            JSONObject json = new JSONObject(body);
            if(!json.isNull("errors")){
                JSONArray errors = json.getJSONArray("errors");
                for(int i = 0; i < errors.length(); i++){
                    errorMessage = (errorMessage.isEmpty() ? errorMessage : errorMessage + "\n") + errors.getString(i);
                }
            }
            throw new ErroConexaoException(-400, errorMessage);
        } else {
            super.checkStatusCode(statusCode, body);
        }
    }

    @Override
    public final String getPath() {
        return "/fidelidade/recibos.json";
    }

    @Override
    public final Object parseResponse(String body) {
        return null;
    }
}
