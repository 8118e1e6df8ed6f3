/*
 * Fetches a customer's parking transactions from a separate service, whose base URL comes from a
 * string resource instead of a constructor argument. The POST body nests the establishment id and
 * the customer's token and user id under "nepos". The reply's "nepos" object signals success with
 * a boolean "response". Failures become -401 for an invalid session, or -422 with the server's
 * message when one is given. On success, each entry of "transacoes" becomes a FiscalReceipt.
 */
package app.api.request;

import app.model2.FiscalReceipt;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ParkingTransactionsRequest extends ApiTask {
    /**
     * Supplies the token and user id when the entity is built, so it must be non-null by then.
     */
    public app.model2.Customer client;

    public ParkingTransactionsRequest(RequestListener listener, app.model2.Customer client) {
        super(listener);
        this.client = client;
    }

    @Override
    public final String buildUrl() {
        return RalratroPlazaApplication.appContext.getResources().getString(R.string.base_url_nepos)
                + "/lista/transacoes";
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            // The body has the shape {"nepos":{"parametros":{"idEc":<integer
            // resource>},"user":{"token":…,"idUsuario":…}}}.
            JSONObject body = new JSONObject();
            JSONObject neposJson = new JSONObject();
            JSONObject parametersJson = new JSONObject();
            JSONObject userJson = new JSONObject();
            parametersJson.put("idEc",
                    RalratroPlazaApplication.getAppContext().getResources()
                            .getInteger(R.integer.id_estabelecimento_estacionamento_nepos));
            userJson.put("token", this.client.getNeposToken());
            userJson.put("idUsuario", this.client.getNeposCode());
            neposJson.put("parametros", parametersJson);
            neposJson.put("user", userJson);
            body.put("nepos", neposJson);
            StringEntity entity = new StringEntity(body.toString(), "UTF-8");
            return entity;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Builds a new mutable map on every call, holding only Content-Type and nothing taken from
        // a parent.
        return new java.util.HashMap<>(java.util.Collections.singletonMap("Content-Type", "application/json"));
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/lista/transacoes";
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            JSONObject neposJson = MallUtils.parseJsonObject(response, "nepos");
            if (!neposJson.getBoolean("response")) {
                // "sessaoInvalida" counts only when it is present and true; false or null moves on
                // to message handling.
                if ((!neposJson.isNull("sessaoInvalida")) && (neposJson.getBoolean("sessaoInvalida"))) {
                    throw new ErroConexaoException(-401);
                }
                if (!neposJson.isNull("message"))
                    throw new ErroConexaoException(-422, neposJson.getString("message"));
                // Falls back to -422 with no message when the server sends none.
                throw new ErroConexaoException(-422);
            }
            JSONArray transactions = neposJson.getJSONArray("transacoes");
            // An empty "transacoes" gives an empty list, while a missing one throws JSONException.
            ArrayList receipts = new ArrayList();
            for (int i = 0; i < transactions.length(); i++) {
                JSONObject transactionJson = transactions.getJSONObject(i);
                FiscalReceipt receipt = new FiscalReceipt(transactionJson);
                receipts.add(receipt);
            }
            return receipts;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
