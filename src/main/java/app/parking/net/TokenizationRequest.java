/*
 * Asks Nepos to start a card tokenization by posting the garage's Nepos parking id with a redirect
 * URL. parseResponse stores the returned tokenizationId and checkout url in public fields and also
 * returns the whole JSON object. The constructor needs a PagarTicketNeposActivity as its context.
 */
package app.parking.net;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

import app.parking.ui.CreditCardSaveCallback;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card tokenization request, using Nepos.
 */
public final class TokenizationRequest extends BaseRequestTask {
    public String parkingId;
    public String checkoutUrl;
    public String tokenizationId;

    public TokenizationRequest(PagarTicketNeposActivity activity, CreditCardSaveCallback callback) {
        super(activity, callback);
        // The parking id is read once, at construction. A null Nepos configuration makes this line
        // throw a NullPointerException.
        parkingId = MBFrameworkEstacionamento.getInstance(activity).getMBGaragemNepos().getIdEstacionamento();
    }

    @Override
    public final String getBaseUrl() {
        return getNeposUrl();
    }

    @Override
    public final String getBody() {
        return "/Validacao/v1/SolicitarToken";
    }

    @Override
    public final String getPath() {
        return "/Validacao/v1/SolicitarToken";
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("redirectUrl", "https://www.redirect.example/");
            requestBody.put("idEstacionamento", parkingId);

            // Removes org.json's "\/" escaping so that the redirect URL is sent exactly as
            // written.
            return new StringEntity(requestBody.toString().replace("\\/", "/"), HTTP.UTF_8);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        } catch (UnsupportedCharsetException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);

        // Both keys are required, and a missing one throws JSONException. Because the fields are
        // assigned in order, tokenizationId can be updated even when "url" is missing.
        tokenizationId = jsonResponse.getString("tokenizationId");
        checkoutUrl = jsonResponse.getString("url");

        return jsonResponse;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
