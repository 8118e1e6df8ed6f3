/*
 * Builds one of three requests, chosen by the mode fixed at construction. Mode 0 posts acceptance
 * of the terms of use, mode 1 posts creation of a customer, and any other value gets the list of
 * events. Every override switches on the same mode, so the path, method, parsing, caching and
 * status handling agree for one instance. Modes 0 and 1 turn the reply's "cliente" object into a
 * Customer and fail with code -1001 when it is null. Other modes read an array of wrappers, each
 * holding an "espetaculo" object. getEntity supplies no entity for any mode.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.Customer;
import app.model2.Espetaculo;
import promotions.DynamicHighlightsRequest;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountOrEventRequest
extends CookieRequest {
    /**
     * Set once in the constructor. 0 and 1 select the two account POSTs, and every other value
     * selects the event listing.
     */
    public final int mode;

    public AccountOrEventRequest(RequestListener requestListener, String string, int n) {
        super(requestListener, string);
        this.mode = n;
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public String getMethod() {
        // Cases 0 and 1 have no body, so they fall out of the switch to the POST return. Only
        // other modes reach the GET branch.
        switch (this.mode) {
            default: {
                return "GET";
            }
            case 1: 
            case 0: 
        }
        return "POST";
    }

    @Override
    public String getPath() {
        // Mode 1 maps to customer creation, mode 0 to terms acceptance, and anything else, e.g. 2
        // or -1, to the event list.
        int n = this.mode;
        if (n != 1) {
            if (n != 0) {
                return "/espetaculos.json";
            }
            return "/api/v1/conta/termos_de_uso/aceitar.json";
        }
        return "/conta/ntk/criar_cliente.json";
    }

    @Override
    public Object parseResponse(String string) {
        try {
            switch (this.mode) {
                case 0: {
                    // When PlanMappings.isJsonNull reports "cliente" as null, the reply fails with
                    // code -1001 instead of producing a Customer.
                    if (PlanMappings.isJsonNull(string, "cliente")) {
                        throw new ErroConexaoException(-1001);
                    }
                    JSONObject jSONObject = MallUtils.parseJsonObject(string, "cliente");
                    return new Customer(jSONObject);
                }
                case 1: {
                    if (PlanMappings.isJsonNull(string, "cliente")) {
                        throw new ErroConexaoException(-1001);
                    }
                    JSONObject jSONObject = MallUtils.parseJsonObject(string, "cliente");
                    return new Customer(jSONObject);
                }
                default: {
                    // The reply must be a top-level array. Each element wraps its event under
                    // "espetaculo", and a missing key throws JSONException, which leaves through
                    // sneakyThrow.
                    JSONArray jSONArray = new JSONArray(string);
                    ArrayList<Espetaculo> arrayList = new ArrayList<Espetaculo>();
                    for (int n = 0; n < jSONArray.length(); ++n) {
                        JSONObject jSONObject = jSONArray.getJSONObject(n).getJSONObject("espetaculo");
                        arrayList.add(new Espetaculo(jSONObject));
                    }
                    return arrayList;
                }
            }
        } catch (Throwable throwable) {
            // Checked exceptions such as JSONException are rethrown as they are, so the caller
            // sees the original type even though the method declares none.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public boolean useCache() {
        switch (this.mode) {
            default: {
                // Only the event list can be cached, and only when the instance is not a
                // DynamicHighlightsRequest. The two account modes never cache.
                boolean bl = !((Object) this instanceof DynamicHighlightsRequest);
                return bl;
            }
            case 1: 
            case 0: 
        }
        return false;
    }

    @Override
    public void checkStatusCode(int n, String string) {
        try {
            switch (this.mode) {
                case 0: {
                    // For mode 0, a 400 reply carries an "errors" array whose strings are joined
                    // with newlines, e.g. ["a","b"] gives "a\nb".
                    if (n == 400) {
                        try {
                            JSONArray jSONArray = new JSONObject(string).getJSONArray("errors");
                            StringBuilder stringBuilder = new StringBuilder();
                            // The loop stops one short of the end, so the last message is appended
                            // without a trailing newline.
                            for (int n2 = 0; n2 < jSONArray.length() - 1; ++n2) {
                                stringBuilder.append(jSONArray.getString(n2));
                                stringBuilder.append("\n");
                            }
                            StringBuilder message = stringBuilder.append(jSONArray.getString(jSONArray.length() - 1));
                            throw new ErroConexaoException(-400, message.toString());
                        }
                        catch (JSONException jSONException) {
                            // A body that is not JSON, has no "errors" array, or has an empty one
                            // (getString(-1) throws) falls back to -400 with no message.
                            throw new ErroConexaoException(-400);
                        }
                    }
                    super.checkStatusCode(n, string);
                    return;
                }
                case 1: {
                    // Mode 1 maps 401 and 409 to their negated codes. Every other status, and
                    // every status in the remaining modes, goes to the base check.
                    if (n == 401) {
                        throw new ErroConexaoException(-401);
                    }
                    if (n == 409) {
                        throw new ErroConexaoException(-409);
                    }
                    super.checkStatusCode(n, string);
                    return;
                }
                default: {
                    super.checkStatusCode(n, string);
                    return;
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original throwable is thrown unchanged.
        // The declared RuntimeException return only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
