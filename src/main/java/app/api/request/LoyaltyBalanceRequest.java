/*
 * Fetches the loyalty balance with a GET and no entity, and reads the reply's "cliente" object
 * into a Customer. It fails with code -1001 when that object is null. Results are never cached.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.Customer;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public final class LoyaltyBalanceRequest
extends CookieRequest {
    public LoyaltyBalanceRequest(RequestListener requestListener, String string) {
        super(requestListener, string);
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return "/fidelidade/saldo.json";
    }

    @Override
    public Object parseResponse(String string) {
        try {
            // This is checked before parsing, so a null customer raises -1001 rather than reaching
            // the Customer constructor.
            if (PlanMappings.isJsonNull(string, "cliente")) {
                throw new ErroConexaoException(-1001);
            }
            JSONObject jSONObject = MallUtils.parseJsonObject(string, "cliente");
            return new Customer(jSONObject);
        } catch (Throwable throwable) {
            // Parse errors leave unwrapped through sneakyThrow, keeping their checked type.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public boolean useCache() {
        return false;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
