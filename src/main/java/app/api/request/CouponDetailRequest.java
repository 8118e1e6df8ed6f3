package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.Coupon;
import app.model2.Store2;

/**
 * Esta operação retorna dados do cupom passado por id.
 *
 * Método: GET
 *
 * Path: /api/v1/cupons/:id.json
 *
 * Não possui body
 *
 * Resposta de sucesso http 200 --> JSON contendo o objeto "cupom", com a "loja" opcional.
 *
 * Resposta de erro http 400 --> JSON contendo erros
 */
public class CouponDetailRequest extends CookieRequest {

    // *******************************************************************************************
    //	Variáveis de controle
    // ******************************************************************************************

	public int	couponId;

    // *******************************************************************************************
    //	Construtores
    // *******************************************************************************************
	
	/**
	 * Construtor
	 * 
	 * @param l - A Activity que irá receber o resultado da busca na web.
	 */
	public CouponDetailRequest(RequestListener l, String path, int couponId) {
		super(l, path);
		
		this.couponId = couponId;
	}
	
	// *******************************************************************************************
	//	Sobreposição de métodos da classe base ApiTask.
	// *******************************************************************************************

    /**
     * @return o path do cupom informado.
     */
    @Override
    public String getPath() {
        // The id goes into the path as is. For example, couponId 42 gives
        // "/api/v1/cupons/42.json".
        return "/api/v1/cupons/" + couponId + ".json";
    }

    /**
     * @return retorna GET
     */
	@Override
	public final String getMethod() {
		
		return "GET";
	}

    @Override
    public final boolean useCache() {
        return false;
    }

    /**
     * Trata a resposta 400, montando a mensagem a partir da lista de erros.
     */
    @Override
    public final void checkStatusCode(int statusCode, String responseText) throws ErroConexaoException, JSONException {
        // A 400 body must be JSON, or JSONException is thrown, which doInBackground turns into
        // -1001.
        if (statusCode == 400) {
            String message = "";
            JSONObject json = new JSONObject(responseText);
            // A missing or null "errors" array gives an empty message.
            if (!json.isNull("errors")) {
                JSONArray erros = json.getJSONArray("errors");
                for (int i=0; i<erros.length(); i++) {
                    if (!message.isEmpty()) {
                        // Messages are joined by newlines. For example, ["a", "b"] becomes "a\nb".
                        message += "\n";
                    }
                    message += erros.getString(i);
                }
            }
            // -400 marks this handled validation error.
            throw new ErroConexaoException(-400, message);
        } else {
            // Every other status keeps the base mapping of 401, 404 and 500.
            super.checkStatusCode(statusCode, responseText);
        }
    }

    /**
     *
     * @param string - representa o JSON retornado pelo web service e populo um objeto do tipo Coupon com base no parser;
     * @return um objeto do tipo Coupon
     */
    @Override
    public final Object parseResponse(String string) throws JSONException {
        JSONObject jsonObject = MallUtils.parseJsonObject(string, "cupom");
        Coupon c = new Coupon(jsonObject);
        // "loja" is optional, and when it is absent the store stays unset.
        if (!jsonObject.isNull("loja")) {
            JSONObject jsonloja = jsonObject.getJSONObject("loja");
            c.store = new Store2(jsonloja);
        }
        return c;
    }

}
