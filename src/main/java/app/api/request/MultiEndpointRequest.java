/*
 * One request class that covers three server calls, chosen by the mode given at construction. Mode
 * 0 POSTs to create the client, mode 1 POSTs to join the loyalty program, and any other value GETs
 * the list of services. getPath, getMethod, useCache, parseResponse and checkStatusCode each
 * switch on the same mode, so a new mode must be added to all of them together. Modes 0 and 1
 * return a Customer; the default mode returns a List of StoreInfo.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.Customer;
import app.model2.StoreInfo;
import promotions.DynamicHighlightsRequest;

public final class MultiEndpointRequest extends CookieRequest {
    private static final int FIRST_LOGIN = 0;
    private static final int FREE_PARKING = 1;

    /**
     * Only 0 and 1 have their own branches; every other value, negative ones included, falls to
     * the services endpoint.
     */
    public final int mode;

    public MultiEndpointRequest(RequestListener listener, String cookie, int mode) {
        super(listener, cookie);

        this.mode = mode;
    }

    @Override public String getPath() {
        switch (mode) {
            case FIRST_LOGIN:
                return "/conta/mobilicidade/criar_cliente.json";
            case FREE_PARKING:
                return "/fidelidade/participar.json";
            default:
                return "/api/v1/conf/servicos.json";
        }
    }

    @Override public String getMethod() {
        switch (mode) {
            case FIRST_LOGIN:
            case FREE_PARKING:
                return "POST";
            default:
                return "GET";
        }
    }

    @Override public boolean useCache() {
        switch (mode) {
            case FIRST_LOGIN:
            case FREE_PARKING:
                return false;
            default:
                // Only the GET services list is cacheable, and even then not when this object is a
                // DynamicHighlightsRequest.
                return !((Object) this instanceof DynamicHighlightsRequest);
        }
    }

    /**
     * Both POST modes send no body, so the server must get everything it needs from the path and
     * the session cookie.
     */
    @Override public HttpEntity getEntity() {
        return null;
    }

    @Override public Object parseResponse(String response) throws JSONException, ErroConexaoException {
        switch (mode) {
            case FIRST_LOGIN:
                if (new JSONObject(response).isNull("cliente")) {
                    throw new ErroConexaoException(-1001);
                }

                JSONObject o1 = new JSONObject(response).getJSONObject("cliente");
                return new Customer(o1);
            case FREE_PARKING:
                if (new JSONObject(response).isNull("cliente")) {
                    // This mode passes an empty message with -1001, unlike FIRST_LOGIN, which uses
                    // the code alone.
                    throw new ErroConexaoException(-1001, "");
                }

                JSONObject o2 = new JSONObject(response).getJSONObject("cliente");
                return new Customer(o2);
            default:
                // The services reply is a bare JSON array, and each element becomes one StoreInfo
                // in the same order.
                JSONArray arreglo = new JSONArray(response);
                List<StoreInfo> servicos = new ArrayList<>();

                for (int i = 0; i < arreglo.length(); i++) {
                    JSONObject o3 = arreglo.getJSONObject(i);
                    servicos.add(new StoreInfo(o3));
                }

                return servicos;
        }
    }

    @Override public void checkStatusCode(int responseCode, String response) throws JSONException, ErroConexaoException {
        switch (mode) {
            case FIRST_LOGIN:
                if (responseCode == 401) {
                    throw new ErroConexaoException(-401);
                } else if (responseCode == 409) {
                    throw new ErroConexaoException(-409);
                }
                break;
            case FREE_PARKING: {
                // A 208 reply is accepted as success only after its body passes parseResponse,
                // which still raises -1001 when "cliente" is missing. The parsed Customer is
                // discarded, and the parent check is skipped.
                if (responseCode == 208) {
                    parseResponse(response);
                    return;
                } else if (responseCode == 400) {
                    // The entries of the "errors" array are joined with "\n". For example,
                    // ["a","b"] gives "a\nb". A body that does not parse is logged, and -400 is
                    // raised with whatever was collected.
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("errors")) {
                            JSONArray jArray = jsonObject.getJSONArray("errors");
                            for (int x = 0; x < jArray.length(); x++) {
                                if (!message.equalsIgnoreCase(""))
                                    message += "\n";
                                message += jArray.getString(x);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    throw new ErroConexaoException(-400, message);
                }
                break;
            }
        }

        // The other modes, and any status not handled above, go to the parent's status handling.
        super.checkStatusCode(responseCode, response);
    }
}
