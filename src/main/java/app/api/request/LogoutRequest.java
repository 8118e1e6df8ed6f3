package app.api.request;

import br.com.ralratro.mobitsplaza.MinhaContaActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Esta URL efetua o logout do usuário.
 *
 * Método: POST
 *
 * Path: /conta/sign_out.json
 *
 Body (formulário)
   token=TOKEN_DO_USUARIO

 Resposta de erro http 401, 404 e 500 --> ErroConexaoException.
 *
 */
public final class LogoutRequest extends CookieRequest {

    // Variáveis de controle

    public String token;

    // *******************************************************************************************
    //	Construtores
    // *******************************************************************************************

    /**
     * Construtor
     *
     * @param l - A Activity que irá receber o resultado da busca na web.
     */
    public LogoutRequest(MinhaContaActivity l, String path, String token) {
        // The token is kept here and only read when getEntity builds the form.
        super(l, path);

        // Token enviado no corpo da requisição.
        this.token = token;
    }

    // *******************************************************************************************
    //	Métodos onde getMethod(), getPath(), getEntity() e parseResponse() são chamados automaticamente pela classe
    //	base ApiTask.
    // *******************************************************************************************

    /**
     * @return TOKEN do usuário para enviar no corpo da requisição.
     */
    @Override
    public final HttpEntity getEntity() throws UnsupportedEncodingException {
        // The token is form-encoded as "token=..." in UTF-8, and ApiTask writes it because the
        // method is POST.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    /**
     *
     * @return o método POST
     */
    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final boolean useCache() {
        // Logout always goes to the network, never to a cached response.
        return false;
    }

    /**
     * @return o path do logout.
     */
    @Override
    public final String getPath() {
        return "/conta/sign_out.json";
    }

    /**
     * No logout não tem retorno.
     */
    @Override
    public final Object parseResponse(String string) {
        // A successful logout leaves result null, so the listener must not expect an object.
        return null;
    }
}
