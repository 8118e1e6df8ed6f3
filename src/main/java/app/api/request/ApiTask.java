package app.api.request;

import android.os.AsyncTask;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Tarefa responsável por fazer todas as requisições, tanto de POST quanto de GET, para o webservice.
 */
public abstract class ApiTask extends AsyncTask<Void, Void, Integer> {

    /**
     * doInBackground returns this on success and -1 on failure, and onPostExecute picks the
     * listener callback from it.
     */
    public final static int STATUS_OK = 0;

    // Variáveis de conexão.
    public RequestListener listener;
    public Integer statusCode = STATUS_OK;
    /**
     * Only the first Set-Cookie value of the last response is kept.
     */
    public String cookie;
    /**
     * Set only when doInBackground returns -1.
     */
    public ErroConexaoException error;

    // Variáveis de processamento.
    public Object result;
    public String responseText;
    /**
     * Filled only for non-success responses.
     */
    public String responseBody;
    /**
     * Set only when a body was written, so GET and DELETE leave it null.
     */
    public String requestBody;

    /**
     * Construtor
     *
     * @param l - A Activity que ir√° receber o resultado da busca na web.
     */
    public ApiTask(RequestListener l) {
        this.listener = l;
    }

    // *******************************************************************************************
	//	M√©todos necess√°rios para a particularidade da requisi√ß√£o.
	// *******************************************************************************************
	
	/**
	 * M√©todo abstrato que deve retornar o m√©todo do HTTP, sendo GET ou POST no nosso caso.
	 */
	public abstract String getMethod();

    /**
     * Método abstrato que deve retornar o caminho que será requisitado no servidor web. O endereço
     * completo é montado com a URL base da aplicação.
     */
    public abstract String getPath();

	/**
	 * M√©todo abstrato respons√°vel por criar a entidade que ir√° enviada para o servidor da web.
	 */
	public abstract HttpEntity getEntity() throws UnsupportedEncodingException, JSONException;

    /**
     * Este m√©todo retorna o mapa de cabe√ßalhos que devem ser enviados ao servidor web.
     *
     * @return Mapa de estrutura <chave, valor>.
     */
    public Map<String, String> getHeaders() throws ErroConexaoException {
        // Null means no extra headers.
        return null;
    }

    /**
     * Este m√©todo retorna os dados que foram enviados no corpo da requisi√ß√£o para o servidor web.
     *
     * @return Uma String em formato UTF-8 ou uma String vazia.
     */
    public String getRequestBody() {
        if (requestBody == null) {
            return "";
        }
        return requestBody;
    }

    /**
     * Este m√©todo retorna os dados retornados pelo servidor web.
     *
     * @return Uma String em formato UTF-8 ou uma String vazia.
     */
    public String getResponseText() {
        if (responseText == null) {
            return "";
        }
        return responseText;
    }

    /**
     * Indica se a tarefa pode usar o cache quando não há conexão disponível.
     */
    public boolean useCache() {
        return false;
    }

    /**
     * Este m√©todo deve interpretar a resposta do servidor web e transformar em objetos da programa√ß√£o Java.
     *
     * @param json - String contendo todo o JSON retornado pelo servidor em format UTF-8.
     * @return Um dos objetos utilizo nas tasks, desde que atribuido ao Object result;
     */
    public abstract Object parseResponse(String json) throws JSONException, ErroConexaoException;

    /**
     * Retorna o resultado do parseamento do JSON para um objeto";
     * @return um objeto.
     */
    public Object getResult() {
        return this.result;
    }

    /**
     * M√©todo que deve ser chamado quando houver necessidade de cancelar a requisi√ß√£o antes dela terminar.
     */
    public final void cancelRequest() {
        // The listener is cleared first so that nothing is delivered afterward. cancel(true) may
        // also interrupt the background thread.
        if (this.listener != null) {
            this.listener = null;
        }

        this.cancel(true);
    }

    /**
     * Este método constrói o endereço da requisição juntando a URL base da aplicação com o path
     * informado nas classes herdeiras.
     *
     * @return String contendo o endereço.
     */
    public String buildUrl() {
        // The path is appended with no separator added.
        return RalratroPlazaApplication.getBaseUrl() + getPath();
    }

    // **************************************************************************
	//	Grants para controlar a conexão e a thread.
	// **************************************************************************
	
	/**
	 * M√©todo que j√° executa uma tarefa ass√≠ncrona.
	 */
	public void start() {
		
		// AsyncTask allows execute only once per instance and only from the main thread.
		execute();
	}
	
	/**
	 * Lança um erro se a tarefa foi cancelada.
	 */
	public final void checkCancelled() throws ErroConexaoException {
		
		if (this.isCancelled()) {
			
            // -800 marks a cancelled request.
            throw new ErroConexaoException(-800);
		}
	}

    /**
     * Faz a requisição para cada paradigma de método (GET, POST ou DELETE).
     *
     */
    public final String performRequest() throws Exception {

        // Variáveis de conexão e entrada da internet.
        HttpURLConnection connection = null;
        BufferedInputStream stream = null;

        try {

            // Executa a requisição e constrói a resposta.
            final URL url = new URL(this.buildUrl());
            connection = (HttpURLConnection) url.openConnection();

            // Erro imposs√≠vel.
            if (connection == null) {

                // A generic Exception here ends up as -500 in doInBackground.
                throw new Exception("Objeto da conex\u00e3o est\u00e1 nulo.");
            }

            // Cria a conexão e seta os parâmetros pré-conexão.
            connection.setConnectTimeout(60000);
            // 60000 ms is 1 minute to connect, and 120000 ms is 2 minutes between reads.
            connection.setReadTimeout(120000); // 2 minutos
            connection.setDoInput(true);
            connection.setRequestMethod(getMethod());

            // Cached responses are allowed only when the subclass opts in and there is no network.
            if (useCache() && !RalratroPlazaApplication.isNetworkConnected()) {

                connection.setUseCaches(true);
            } else {

                connection.setUseCaches(false);
            }

            // Headers must be set before the connection is made, because setRequestProperty fails
            // once the connection is established.
            applyHeaders(connection);

            // Testa o status do cancelamento.
            checkCancelled();

            // Envia o corpo da requisição quando o método não for GET nem DELETE.
            if (!getMethod().equals("GET") && !getMethod().equals("DELETE")) {

                // setDoOutput must come before getOutputStream, which opens the connection.
                connection.setDoOutput(true);

                // Testa o status de cancelamento.
                checkCancelled();

                writeBody(connection.getOutputStream());
            } else {

                connection.setDoOutput(false);
            }

            // Testa o status do cancelamento.
            checkCancelled();

            try {
                statusCode = connection.getResponseCode();
            } catch (IOException e) {
                // After an IOException the code is read again. Only a 401 continues, into the
                // error path, where it becomes -401.
                statusCode = connection.getResponseCode();
                if (this.statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw e;
                }
            }

            List<String> responseCookies = connection.getHeaderFields().get("Set-Cookie");

            if (responseCookies != null && responseCookies.size() > 0) {
                // Guarda o primeiro cookie recebido.
                String temp = responseCookies.get(0);
                cookie = temp;
            }

            // Testa o status do cancelamento.
            checkCancelled();

            // Se der certo conecta a entrada, se der erro os dados do objeto conexão estarão no Stream de erro
            // que é recuperado como entrada de dados.
            if (statusCode == HttpURLConnection.HTTP_OK ||
                statusCode == HttpURLConnection.HTTP_NO_CONTENT ||
                statusCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE ||
                statusCode == HttpURLConnection.HTTP_CREATED ||
                statusCode == 208) {

                InputStream in = connection.getInputStream();
                stream = new BufferedInputStream(in, 8192);

                // Em caso de sucesso o corpo é devolvido ao doInBackground.
                return readBody(stream);
            } else {

                InputStream err = connection.getErrorStream();
                stream = new BufferedInputStream(err != null ? err : new ByteArrayInputStream(new byte[0]), 8192);

                // Guarda o corpo da resposta de erro.
                responseBody = readBody(stream);

                // Capturo o erro. Se der erro vai dar alguma exceção e alguma mensagem de tratamento.
                checkStatusCode(statusCode, responseBody);

                // Status de erro não tratado por checkStatusCode.
                throw new Exception();
            }
        } catch (IOException e) {

            throw e;
        } finally {

            // Se o stream for diferente de nulo eu fecho.
            if (stream != null) {

                stream.close();
            }

            // Se a conexão for diferente de nula eu limpo.
            if (connection != null) {

                connection.disconnect();
            }
        }
    }

    public void writeBody(OutputStream out) throws IOException, JSONException {

        HttpEntity entity = getEntity();
        if (entity != null) {

            // The body is turned into a string first so requestBody keeps a copy of what was sent.
            requestBody = EntityUtils.toString(entity, "UTF-8");
            if (requestBody != null) {

                final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.write(requestBody);
                writer.flush();
                // Closing the writer also closes out, and with a null entity nothing is written.
                writer.close();
                out.close();
            }
        }
    }

    /**
     * Only 401, 404 and 500 throw here. Subclasses handle other codes and then call this.
     */
    public void checkStatusCode(final int statusCode, final String responseText) throws ErroConexaoException, JSONException {

        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

            throw new ErroConexaoException(-401); // Acesso n√£o autorizado
        } else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {

            throw new ErroConexaoException(-404); // Este site n√£o foi encontrado
        } else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {

            throw new ErroConexaoException(-500); // Erro interno do servidor
        }
    }

    public final void applyHeaders(final HttpURLConnection connection) throws ErroConexaoException {

        final Map<String, String> headers = getHeaders();
        if (headers == null) {

            return;
        }

        for (Map.Entry<String, String> header : headers.entrySet()) {

            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    /**
     * Lê todo o stream; respostas compactadas com GZIP são descompactadas como UTF-8.
     */
    public static String readBody(final InputStream in) throws IOException {

        final InputStream stream = new BufferedInputStream(in, 8192);
        final ByteArrayBuffer baf = new ByteArrayBuffer(1024);
        int current;

        // The body is read byte by byte into a buffer that starts at 1024 bytes and grows as
        // needed.
        while ((current = stream.read()) != -1) {

            baf.append(current);
        }

        byte[] bytes = baf.toByteArray();
        // GZIP data starts with 0x1f 0x8b, which combines little-endian to 0x8b1f, the GZIP_MAGIC
        // value. Bodies shorter than 2 bytes are treated as plain text.
        if ((bytes.length >= 2) && (GZIPInputStream.GZIP_MAGIC == ((bytes[0] & 0xFF) | ((bytes[1] << 8) & 0xFF00)))) {

            final GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(bytes));
            final ByteArrayOutputStream bos;
            final String res;

            try {

                bos = new ByteArrayOutputStream();
                while ((current = gis.read()) != -1) {

                    bos.write(current);
                }

                bos.close();
                bytes = bos.toByteArray();
                res = new String(bytes, "UTF-8");
            } catch (IOException e) {

                e.printStackTrace();
                // A decompression error is printed and thrown on to the caller.
                throw e;
            } finally {

                gis.close();
            }

            return res;
        } else {

            // Plain bodies are decoded with the platform default charset, and an empty body gives
            // "".
            return new String(bytes);
        }
    }

    @Override
    public Integer doInBackground(Void... params) {

        try {
            responseText = performRequest();
            // Parsing runs on the background thread. The result is read on the main thread in
            // onPostExecute.
            result = parseResponse(responseText);
            return STATUS_OK;
        } catch (ErroConexaoException e) {

            e.printStackTrace();
            error = e;
            return -1;
        } catch (JSONException e) { // Caso o JSON seja inválido.

            e.printStackTrace();
            error = new ErroConexaoException(-1001);
            return -1;
        } catch (FileNotFoundException e) {

            e.printStackTrace();
            error = new ErroConexaoException(-1002);
            return -1;
        } catch (IOException e) { // Caso tenha algum erro de conexão.

            e.printStackTrace();
            // Network state decides the code: -1000 when offline, otherwise -500.
            if (!RalratroPlazaApplication.isNetworkConnected()) {

                error = new ErroConexaoException(-1000); // Conexão não disponível, tente novamente
            } else {

                // Erro interno do servidor
                error = new ErroConexaoException(-500);
            }

            return -1;
        } catch (Exception e) { // Caso algum erro interno.

            e.printStackTrace();
            error = new ErroConexaoException(-500);
            return -1;
        }
    }

    @Override
    public void onPostExecute(final Integer aStatus) {
        // A listener cleared by cancelRequest receives nothing.
        if (listener != null) {
            if (aStatus == STATUS_OK) {
                listener.conexaoRetornouComSucesso(this);
            } else {
                listener.conexaoRetornouComErro(this);
            }
        }
    }

    @Override
    public final void onCancelled() {
    }
}
