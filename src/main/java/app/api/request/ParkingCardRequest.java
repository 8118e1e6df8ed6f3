/*
 * Queries a parking card's balance with a GET whose parameters are all path segments. The request
 * is authenticated by a signature that CardHelper.sha1Hex computes from the card number, garage
 * key, device id and API key. A reply whose "consulta" object marks the card invalid becomes an
 * ErroConexaoException; a valid one becomes a CardBalance.
 */
package app.api.request;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.CardBalance;
import app.navigation.CardHelper;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for querying a parking card
 *
 */
public final class ParkingCardRequest extends BaseRequest {
	
    public String cardNumber;

    public String udid;

    public String apiKey;

    public String garageKey;

    public String signature;


    public ParkingCardRequest(RequestListener listener, String text_entrada_n_cartao, String udid) {
        super(listener);

        cardNumber= text_entrada_n_cartao;
        this.udid=udid;

        apiKey = RalratroPlazaApplication.appContext.getResources().getString(R.string.estacionamento_api_key);
        garageKey = String.valueOf(RalratroPlazaApplication.appContext.getResources().getString(R.string.chave_garagem));
        // The signature is computed once here and does not follow later changes to cardNumber or
        // udid.
        signature = CardHelper.sha1Hex(text_entrada_n_cartao, garageKey,udid,apiKey);

    }

    @Override
    public final String getPath() {
        // The raw API key is never sent: the segment labelled apiKey carries the signature. For
        // example, card 123 gives
        // /consultarCartao/cartao/123/chaveGaragem/<garage>/udid/<udid>/apiKey/<signature>.
        return "/consultarCartao"+"/cartao/"+cardNumber +"/chaveGaragem/"+garageKey +"/udid/"+udid+"/apiKey/"+signature;
    }

    @Override
    public final String buildUrl() {
        return  RalratroPlazaApplication.appContext.getResources().getString(R.string.base_url_estacionamento)+getPath();
    }

    @Override
    public final Object parseResponse(String body) throws JSONException, ErroConexaoException {
        if (PlanMappings.isJsonNull(body, "consulta"))
            throw new ErroConexaoException(-1001);

        JSONObject consulta = MallUtils.parseJsonObject(body, "consulta");
        CardBalance saldo;

        // An invalid card yields -422, with the server's mensagem when one is present.
        if (!consulta.getBoolean("cartaoValido")) {
            if (!consulta.isNull("mensagem"))
                throw new ErroConexaoException(-422, consulta.getString("mensagem"));
            else
                throw new ErroConexaoException(-422);
        } else
            saldo = new CardBalance(consulta);

        return saldo;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }
}
