/*
 * Fetches the WPS promotions for the current garage, and optionally for a ticket, with a GET whose
 * parameters all sit in the query string. The constructor loads the promotion types from a
 * string-array resource. It also precomputes apiKey as the lowercase SHA-1 of the WPS gateway
 * password. getPath assembles the query, parseResponse turns the JSON array into
 * PromocaoEstacionamentoWPS objects, and checkStatus converts error statuses into
 * ErroConexaoException.
 */
package app.parking.net;

import android.content.Context;
import android.content.res.Resources;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.session.CardPrefs;

import app.navigation.CardHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promotions query request, using WPS.
 */
public final class PromotionsRequest extends BaseRequestTask {
    public String apiKey, ticketNumber;
    public String[] promotionTypes;

    /**
     * Creates an instance that stores the desired callback and needed parameters for getting promotions, always using WPS.
     *
     * @param context      A context
     * @param callback     Listener for the request result
     * @param ticketNumber Ticket number
     */
    public PromotionsRequest(Context context, TokenListener callback, String ticketNumber) {
        super(context, callback);
        Resources resources = context.getResources();
        promotionTypes = resources.getStringArray(R.array.tipos_promocao_estacionamento_wps);
        this.ticketNumber = ticketNumber;

        // The key depends only on the gateway password, so it is computed once here rather than
        // per call.
        this.apiKey = CardHelper.sha1Hex(MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS() != null ? MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS().getSenhaGateway() : "")
                .toLowerCase(new Locale("pt", "BR"));
    }

    @Override
    public final String getBaseUrl() {
        return getWpsUrl();
    }

    @Override
    public final String getPath() {
        // The garage id is read on each call, so the path follows the framework's current garage.
        int garageId = MBFrameworkEstacionamento.getInstance(context).getGaragem();

        // With garage 12, ticket "123" and types {A, B}, the path is
        // "/2/promocoes?apiKey=<key>&idGaragem=12&numeroTicket=123&tiposPromocao=A,B". Values are
        // appended without URL encoding.
        StringBuffer path = new StringBuffer();
        path.append("/2/promocoes");
        path.append("?apiKey=");
        path.append(apiKey);
        path.append("&idGaragem=").append(garageId);
        // A null ticket number leaves numeroTicket out, which queries the garage's promotions
        // without a ticket.
        if (ticketNumber != null) {
            path.append("&numeroTicket=").append(ticketNumber);
        }

        path.append("&tiposPromocao=");

        // The types are joined with commas and no trailing comma. An empty resource array leaves
        // "tiposPromocao=" with no value.
        for (int i = 0; i < promotionTypes.length; i++) {
            if (i > 0) path.append(",");
            path.append(promotionTypes[i]);
        }

        return path.toString();
    }

    @Override
    public final HttpEntity getEntity() {
        // A GET sends no body.
        return null;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONArray jsonArray = new JSONArray(response);

        PromocaoEstacionamentoWPS promocao;
        final ArrayList<PromocaoEstacionamentoWPS> lista = new ArrayList<>();
        JSONObject jsonObject;

        // The list keeps the server's order, and an empty array yields an empty list rather than
        // null.
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            promocao = new PromocaoEstacionamentoWPS(jsonObject);
            lista.add(promocao);
        }

        return lista;
    }

    @Override
    public final void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // As in the PIX request, error bodies must be JSON. Here a 400 is not mapped and passes
        // through like a success.
        JSONObject json = new JSONObject(response);

        String message = "";
        if (!json.isNull("mensagem")) message = json.getString("mensagem");

        if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
            throw new ErroConexaoException(-401, message);

        } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            throw new ErroConexaoException(-500, message);

        } else if (statusCode == HttpStatus.SC_FORBIDDEN) {
            throw new ErroConexaoException(-422, message);

        } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
            throw new ErroConexaoException(-404, message);
        }
    }
}
