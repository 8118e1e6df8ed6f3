/*
 * Looks up a parking stay on the Nepos service with a JSON POST. The body is built from the user's
 * token and id, the card number and the capture type, plus the establishment id read from app
 * resources. The reply's "nepos" object decides the outcome: a false "response" becomes an
 * ErroConexaoException, otherwise the object becomes a ParkingTicket3 tagged with the capture type
 * that was sent.
 */
package app.api.request;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.ParkingTicket3;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsável pela consulta de uma permanencia de estacionamento
 *
 */
public final class NeposParkingRequest extends BaseRequest {

    public String token;
    public String userId;
    public String cardNumber;
    public int captureType;


public NeposParkingRequest(RequestListener listener) {
        super(listener);

        }

        @Override
        public final Map <String, String> getHeaders(){

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type","application/json");
        return headers;
        }

        @Override
        public final HttpEntity getEntity() throws JSONException, UnsupportedEncodingException {

        // Body shape is
        // {"nepos":{"user":{"token":…,"idUsuario":…},"numeroCartao":…,"tipoCaptura":…,"idEc":…}}.
        JSONObject rootObject = new JSONObject();
        JSONObject nepos = new JSONObject();
        JSONObject user =new JSONObject();
        user.put("token",token);
        user.put("idUsuario",userId);
        nepos.put("user",user);
        nepos.put("numeroCartao",cardNumber);
        nepos.put("tipoCaptura",captureType);
        nepos.put("idEc",RalratroPlazaApplication.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_nepos));
        rootObject.put("nepos",nepos);

        return new StringEntity(rootObject.toString(),"UTF-8");

        }

        @Override
        public final String buildUrl() {

        // The base URL comes from a Nepos-specific string resource, with the fixed lookup path
        // appended.
        return RalratroPlazaApplication.appContext.getResources().getString(R.string.base_url_nepos)+getPath();
        }

        @Override
        public final Object parseResponse(String body) throws JSONException, ErroConexaoException {
        if(PlanMappings.isJsonNull(body, "nepos"))
        throw new ErroConexaoException(-1001);

        JSONObject nepos = MallUtils.parseJsonObject(body, "nepos");

        // Failures are checked in this order: an invalid session gives -401 with a session-expired
        // message; otherwise a non-empty message gives -422 with that text; otherwise a bare -422.
        if(!nepos.getBoolean("response")){
        if(!nepos.isNull("sessaoInvalida")&&nepos.getBoolean("sessaoInvalida"))throw new ErroConexaoException(-401,"sessão expirada");
        else if(!nepos.isNull("message")&&!nepos.getString("message").equalsIgnoreCase(""))throw new ErroConexaoException(-422,nepos.getString("message"));
        else throw new ErroConexaoException(-422);
        }
        ParkingTicket3 permanencia = new ParkingTicket3(nepos);
        // The capture type sent with the request is copied onto the ticket after it is built from
        // the reply.
        permanencia.captureType=captureType;
        return permanencia;
        }

        @Override
        public final void checkStatusCode(int status, String body) throws JSONException, ErroConexaoException {


        // All status handling is left to the parent class.
        super.checkStatusCode(status, body);




        }

    @Override
    public final String getMethod() {
        return "POST";
    }

        @Override
        public final String getPath() {
        return "/consulta/estacionamento";
        }
}
