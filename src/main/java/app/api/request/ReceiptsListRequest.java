/*
 * Fetches the list of registered receipts with the session cookie and parses each element's
 * "recibo" object into a Nota. It never asks for cached data, and a 400 response is turned into an
 * exception carrying the server's error texts.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.Nota;

/**
 * Pega a lista de recibos cadastrados.
 *
 */
public final class ReceiptsListRequest extends CookieRequest {

    public ReceiptsListRequest(RequestListener listener, String cookie) {
        super(listener,cookie);
    }


    @Override
    public final String getMethod() {
        return "GET";
    }

    /**
     * Overrides CookieRequest's default, so getHeaders never adds the offline cache headers for
     * this request.
     */
    @Override
    public final boolean useCache() {
        return false;
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final String getPath() {
        return "/fidelidade/recibos.json";
    }

    @Override
    public final Object parseResponse(String body) throws JSONException {
        JSONArray jsonArray = new JSONArray(body);
        List<Nota> receiptList = new ArrayList<Nota>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i).getJSONObject("recibo");
            // A receipt whose Nota constructor throws ParseException is skipped and the rest are
            // kept, whereas a JSONException aborts the whole list.
            try {
                receiptList.add(new Nota(json));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return receiptList;
    }

    @Override
    public final void checkStatusCode(int statusCode, String body) throws ErroConexaoException, JSONException {
        // With errors ["x","y"], this throws code -400 and the message "x\ny"; any other status
        // goes to the inherited check.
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
}
