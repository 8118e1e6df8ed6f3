package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.Customer;
import app.model2.Floor;
import app.model2.Store2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe que realiza as requisições de fidelidade e de detalhes de loja.
 */
public final class LoyaltyRequest extends CookieRequest {

    /** 0 para detalhes da loja, 1 para fidelidade. */
    public final int type;
    /** A loja (tipo 0) ou o cookie da sessão (tipo 1). */
    public Object payload;

    /**
     * Cria uma requisição de fidelidade.
     * @param rl que irá fazer o tratamento da resposta.
     * @param sessionId que é o cookie da sessão atual do aplicativo.
     */
    public LoyaltyRequest(RequestListener rl, String sessionId) {
        // This request passes no session id to the parent; the session cookie travels in the
        // Cookie header added by getHeaders instead.
        super(rl);
        this.type = 1;
        this.payload = sessionId;
    }

    /**
     * Cria uma requisição de detalhes da loja.
     * @param rl que irá fazer o tratamento da resposta.
     * @param store que é a loja cujos detalhes serão buscados.
     * @param sessionId que é o ID da sessão atual do aplicativo.
     */
    public LoyaltyRequest(RequestListener rl, Store2 store, String sessionId) {
        super(rl, sessionId);
        this.type = 0;
        this.payload = store;
    }

    /**
     * adiciona o header Cookie à requisição de fidelidade
     * */
    @Override
    public final Map getHeaders() {
        if (type == 1) {
            // For type 1, super.getHeaders() must return a HashMap and payload must be a String,
            // or these casts fail.
            Map map = super.getHeaders();
            String cookie = (String) payload;
            ((HashMap) map).put("Cookie", cookie);
            return map;
        }
        return super.getHeaders();
    }

    @Override
    public final String getPath() {
        if (type == 0) {
            // For type 0, payload must be a Store2; an id of 12 gives "/lojas/12.json".
            return "/lojas/" + ((Store2) payload).id + ".json";
        }
        StringBuilder url = new StringBuilder();
        // Always "/fidelidade/convidado.json", sent as POST with no body (getEntity returns null).
        url.append("/fidelidade").append("/convidado.json");

        return url.toString();
    }

    @Override
    public final String getMethod() {
        if (type == 0) {
            return "GET";
        }
        return "POST";
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            if (type == 0) {
                JSONObject jsonStore = MallUtils.parseJsonObject(response, "loja");
                Store2 store = new Store2(jsonStore);

                ArrayList<Floor> floors = new ArrayList<Floor>();
                JSONArray jsonFloors = jsonStore.getJSONArray("pisos");
                // Only the first floor that has "geolocalizacao" or "url" is used for location and
                // picture. A floor that has only a url still ends the search, so floorId and
                // coordinates can stay unset even if later floors have them.
                boolean foundLocation = false;
                for (int i = 0; i < jsonFloors.length(); i++) {
                    JSONObject jsonFloor = jsonFloors.getJSONObject(i).getJSONObject("piso");
                    floors.add(new Floor(jsonFloor));
                    if (!foundLocation) {
                        if (!jsonFloor.isNull("geolocalizacao")) {
                            JSONObject jsonLocation = jsonFloor.getJSONObject("geolocalizacao");
                            if (!jsonLocation.isNull("latitude")) {
                                store.latitude = (float) jsonLocation.getDouble("latitude");
                            }
                            if (!jsonLocation.isNull("longitude")) {
                                store.longitude = (float) jsonLocation.getDouble("longitude");
                            }
                            // getInt throws if the floor has no "id", which aborts the whole
                            // parse.
                            store.floorId = jsonFloor.getInt("id");
                            foundLocation = true;
                        }
                        if (!jsonFloor.isNull("url")) {
                            store.floorUrl = jsonFloor.getString("url");
                            foundLocation = true;
                        }
                    }
                }
                store.floors = floors;
                return store;
            }

            // A null or absent "cliente" becomes error -1001 with an empty message, before any
            // Customer is built.
            if (PlanMappings.isJsonNull(response, "cliente")) {
                throw new ErroConexaoException(-1001, "");
            }

            JSONObject jsonResponse = MallUtils.parseJsonObject(response, "cliente");

            return new Customer(jsonResponse);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Na requisição de fidelidade, permite que seja feito o parse da string
     * no caso de estados HTTP 208 e 400.
     */
    @Override
    public final void checkStatusCode(int statusCode, String body) {
        try {
            // Store detail requests keep the parent's status handling unchanged.
            if (type != 1) {
                super.checkStatusCode(statusCode, body);
                return;
            }
            // A 208 body is only parsed for its errors: a null "cliente" throws -1001, but a valid
            // Customer is discarded and the method returns normally.
            if (statusCode == 208) {
                parseResponse(body);
            }
            else if (statusCode == 400) {
                // Messages are joined with newlines, so ["a","b"] becomes "a\nb". Malformed JSON
                // keeps whatever was built so far, possibly "", and -400 is still thrown.
                String errorMessage = "";
                try {
                    JSONObject jsonResponse = new JSONObject(body);
                    if (!jsonResponse.isNull("errors")) {
                        JSONArray jsonErrors = jsonResponse.getJSONArray("errors");
                        for (int i = 0; i < jsonErrors.length(); i++) {
                            if (!errorMessage.equalsIgnoreCase("")) {
                                errorMessage = errorMessage + "\n";
                            }

                            errorMessage = errorMessage + jsonErrors.getString(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                throw new ErroConexaoException(-400, errorMessage);
            }
            else  {
                super.checkStatusCode(statusCode, body);
            }
        } catch (Throwable e) {
            // Rethrows ErroConexaoException and any parse error without declaring them.
            throw sneakyThrow(e);
        }
    }

    /** Relança a exceção sem precisar declará-la. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
