/*
 * Supplies the headers and URL for requests that authenticate with a bearer token. getHeaders
 * reads a token cached in private SharedPreferences; if none is stored, it posts a
 * client-credentials grant to the token endpoint, using Basic auth built from the API key, and
 * saves the result. Failures are not thrown here but recorded in tokenError, which subclasses
 * check in parseResponse, for example through throwConnectionError. buildUrl joins the shared base
 * URL with each subclass's getPath.
 */
package app.api.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta classe envia nas requests o token de acesso. Ou coloca o token de acesso nos headers
 */
public abstract class AccessTokenRequest extends BaseRequest {

    /**
     * Stays null unless getHeaders fails to get a token; then it holds a formatted message or the
     * exception's text, for subclasses to raise as an error.
     */
    public String tokenError;

    public Context context;

    public AccessTokenRequest(Context context, RequestListener listener) {
        super(listener);
        this.context = context;
        this.tokenError = null;
    }

    /**
     * Base64-encodes "apikey:secret" with NO_WRAP so that no line break ends up inside the header
     * value; a null key yields a null header.
     */
    public static String basicAuth(String apikey){
        if(apikey != null){
            return "Basic " + Base64.encodeToString(String.format("%s:%s", apikey,"<CLIENT_SECRET>").getBytes(), Base64.NO_WRAP);
        }
        return null;
    }

    public static String apiKey(){
        return RalratroPlazaApplication.appContext.getResources().getString(R.string.mobilicidade_api_key);
    }

   /**
    * Always throws; the void signature lets parseResponse call it as a plain statement.
    */
   public static void throwConnectionError(int codeError, String message) throws ErroConexaoException {
        throw new ErroConexaoException(codeError, message);
   }

    /**
     * Declared final so subclasses cannot skip the token lookup; when no token is cached, the
     * network fetch blocks the calling thread.
     */
    @Override
    public final Map<String, String> getHeaders() {
        //Le o token de acesso de SharedPreferences e coloca na request
        String token = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).getString(context.getString(R.string.mobilicidade_access_token), null);

        if(token == null) {
            //o token de acesso não foi ainda salvo. Recuperar da API
            URL url;
            HttpURLConnection conn = null;
            try {
                // The token endpoint uses the same base URL as buildUrl, with "/token" appended.
                url = new URL(RalratroPlazaApplication.appContext.getResources().getString(R.string.base_url_mobilicidade) + "/token");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Authorization", basicAuth(apiKey()));
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                // The connect timeout is 360000 ms (six minutes) and the read timeout is 60000 ms
                // (one minute).
                conn.setConnectTimeout(360000);
                conn.setReadTimeout(60000);

                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                // This is the standard OAuth client-credentials form body; the stream is closed
                // before the response code is read.
                os.write("grant_type=client_credentials".getBytes());
                os.flush();
                os.close();
                Integer responseCode;
                try {
                    responseCode = conn.getResponseCode();
                } catch (IOException e) {
                    // HttpURLConnection can throw IOException from getResponseCode on a 401
                    // challenge, and a second call returns the stored code. A 401 therefore
                    // reaches the error branch below, while any other failure is rethrown into the
                    // catch blocks.
                    responseCode = conn.getResponseCode();
                    if(responseCode != 401) throw e;
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    //retorno da api
                    String body;
                    InputStream is;
                    if (responseCode < 400) {
                        try {
                            is = conn.getInputStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                            is = null;
                        }
                    } else {
                        try {
                            is = conn.getErrorStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                            is = null;
                        }
                    }
                    // The body must carry a boolean "access_token" flag and the token under
                    // "token"; otherwise tokenError gets the message formatted with the status
                    // code.
                    if (is != null) {
                        body = readBody(is);
                        JSONObject jsonBody = new JSONObject(body);
                        if(jsonBody.getBoolean("access_token")){
                            token = jsonBody.getString("token");
                            is.close();
                        }else{
                            this.tokenError = context.getString(R.string.ga_nao_foi_possivel_obter_accesstoken,responseCode);
                        }
                    }

                }else {
                    // Any status other than 200, such as 401, is written into the error message.
                    this.tokenError = context.getString(R.string.ga_nao_foi_possivel_obter_accesstoken,responseCode);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                this.tokenError = e.toString();
            } catch (ProtocolException e) {
                e.printStackTrace();
                this.tokenError = e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                this.tokenError = e.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                this.tokenError = e.toString();
            } finally {
                if (conn != null) {
                    // Runs on success and on every caught exception, so the connection is released
                    // either way.
                    conn.disconnect();
                }
            }
            //Coloca o token de acesso em SharedPreferences para ser usado posteriormente
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
            editor.putString(context.getString(R.string.mobilicidade_access_token), token);
            editor.commit();

        }

        HashMap<String, String> headers = new HashMap<String, String>();
        // Produces a header such as "Bearer abc123".
        headers.put("Authorization", String.format("Bearer %s", token));
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    public final String buildUrl() {
        //Path da API comum a todas as subclasses de AccessTokenRequest
        return RalratroPlazaApplication.appContext.getResources().getString(R.string.base_url_mobilicidade)+getPath();
    }
}
