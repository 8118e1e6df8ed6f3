/*
 * Posts an account-deletion request, leaving the entity and response parsing to the parent. Its
 * own logic turns a 400 reply's "errors" array into one newline-separated message carried by
 * ErroConexaoException(-400). Other codes go to the parent check.
 */
package app.api.request;

import br.com.ralratro.mobitsplaza.ExcluirContaActivity;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeleteAccountRequest extends CookieRequest {
    public DeleteAccountRequest(ExcluirContaActivity activity, String baseUrl) {
        super(activity, baseUrl);
    }

    @Override
    public final void checkStatusCode(int statusCode, String response) {
        try {
            if (statusCode == 400) {
                JSONObject json = new JSONObject(response);
                StringBuilder messageBuilder = new StringBuilder();
                // A missing or null "errors" still throws -400, with an empty message. A 400 body
                // that is not JSON throws the JSON exception instead.
                if (!json.isNull("errors")) {
                    JSONArray errors = json.getJSONArray("errors");
                    int i = 0;
                    while (i < errors.length()) {
                        // Null entries are skipped, not written out as text.
                        if (!errors.isNull(i)) {
                            messageBuilder.append(errors.getString(i));
                            // The separator goes after every index but the last, so ["a","b"]
                            // gives "a\nb".
                            if (i < -1 + errors.length())
                                messageBuilder.append('\n');
                        }
                        ++i;
                    }
                }
                throw new ErroConexaoException(-400, messageBuilder.toString());
            }
            super.checkStatusCode(statusCode, response);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/conta/solicitar_exclusao.json";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
