/*
 * Runs one HTTP POST on a background thread and reports the outcome to a listener. Subclasses
 * supply the URL parts, headers, body, status handling and result parsing. doInBackground calls
 * fetchResponse and then parseResult, turning every failure into a stored error exception with a
 * negative code. It returns 0 or -1, which onPostExecute routes to onTaskSuccess or onTaskError.
 * The listener then reads the public result and error fields, and fetchResponse checks for
 * cancellation between its network steps.
 */
package app.network2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import br.com.ralratro.mbleitornf.BaseActivity;
import br.com.ralratro.mbleitornf.conexao.MBLErroConexaoException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;

public abstract class ApiTask extends AsyncTask<Void, Void, Integer> {

    public ApiTaskListener listener;
    /**
     * Set only when parseResult completes without throwing.
     */
    public Object result;
    /**
     * Set on every failure path of doInBackground, so the listener's error callback can read it.
     */
    public MBLErroConexaoException error;
    public Context context;
    /**
     * Last HTTP status read; stays 0 if the request fails before a status arrives.
     */
    public Integer responseCode = 0;

    public ApiTask(BaseActivity context, ApiTaskListener listener) {
        this.listener = listener;
        this.context = context;
    }

    public abstract String getBaseUrl();

    public abstract String getUrlPath();

    public abstract HashMap getHeaders();

    public abstract String getBody() throws UnsupportedEncodingException, JSONException;

    public abstract Object parseResult(String response) throws JSONException;

    public abstract void prepare();

    /**
     * Joins all lines without separators, then tests the first two bytes for the gzip magic
     * number. A match inflates the bytes and decodes them as UTF-8; anything else is returned as
     * read.
     */
    public static String readResponse(BufferedInputStream in) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(in));
        String line;
        StringBuilder response = new StringBuilder();
        while ((line = rd.readLine()) != null) {
            response.append(line);
        }

        byte bytes[] = response.toString().getBytes();

        int magic = 0;
        // With fewer than two bytes, magic stays 0 and never matches, so empty or one-byte bodies
        // come back as plain text.
        if (bytes.length >= 2) {
            // Bytes are combined little-endian; the mask drops the sign extension of byte 1.
            // Example: 0x1f, 0x8b gives 0x1f | 0x8b00 = 0x8b1f, which equals GZIP_MAGIC.
            magic = (int) bytes[0] & 0xff | ((int) bytes[1] << 8 & 0xff00);
        }

        if (GZIPInputStream.GZIP_MAGIC == magic) {
            GZIPInputStream btIn = new GZIPInputStream(new ByteArrayInputStream(bytes));
            ByteArrayOutputStream byteOut = null;

            try {
                byteOut = new ByteArrayOutputStream();

                int ch = 0;
                while ((ch = btIn.read()) != -1) {
                    byteOut.write(ch);
                }

                byteOut.close();

                return new String(byteOut.toByteArray(), "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            } finally {
                btIn.close();
            }
        } else {
            return new String(bytes);
        }
    }

    public final String fetchResponse() throws Exception {
        HttpURLConnection conn = null;
        BufferedInputStream in = null;

        try {
            // The base and path are joined with no separator added.
            conn = (HttpURLConnection) (new URL(getBaseUrl() + getUrlPath())).openConnection();
            if (conn == null) {
                throw new Exception("Objeto da conexão está nulo.");
            }

            // Allows 60 seconds to connect and 120 seconds to read.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(120000);
            conn.setDoInput(true);

            prepare();

            conn.setRequestMethod("POST");
            conn.setUseCaches(true);
            applyHeaders(conn);// set headers
            // Throws the -800 error if the task was cancelled, so no body is sent after
            // cancellation.
            checkCancelled();

            prepare();

            prepare();

            conn.setDoOutput(true);
            checkCancelled();

            // When getBody returns null, writeBody writes nothing.
            writeBody(conn.getOutputStream()); // create body

            checkCancelled();
            // If reading the status throws, it is read again. Only a 401 continues to the error
            // branch, where checkStatus maps it; any other status rethrows the original exception.
            try {
                responseCode = conn.getResponseCode();
            } catch (IOException ex) {
                responseCode = conn.getResponseCode();
                if (responseCode != 401) {
                    throw ex;
                }
            }
            List<String> cookies = conn.getHeaderFields().get("Set-Cookie");

            if (cookies != null && cookies.size() > 0) {
                String cookie = cookies.get(0);

            }

            checkCancelled();

            // Only 200, 201, 203 and 208 count as success; every other status goes to checkStatus.
            if (responseCode == 200 || responseCode == 203
                    || responseCode == 201
                    || responseCode == 208) {
                in = new BufferedInputStream(conn.getInputStream(), 8192); // 8 Kb buffer.
                return readResponse(in);
            } else {
                try {
                    in = new BufferedInputStream(conn.getErrorStream() != null ? conn.getErrorStream() : new ByteArrayInputStream(new byte[0]), 8192); // 8 Kb buffer.
                    String response = readResponse(in);
                    // checkStatus throws for the statuses it knows; if it returns, control falls
                    // through to the generic exception below.
                    checkStatus(responseCode, response);
                } catch (IOException ex) {
                    throw ex;
                }
            }

            // Status sem tratamento específico: lança exceção sem mensagem para
            // que seja exibido um erro genérico.
            throw new Exception();
        } finally {
            // Runs on every path, including the successful return, so the stream is closed and the
            // connection released.
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public final Integer doInBackground(Void[] objects) {
        try {
            String response = fetchResponse();
            result = parseResult(response);

            return 0;
        } catch (MBLErroConexaoException e) {
            e.printStackTrace();
            error = e;

            return -1;
        } catch (JSONException e) {
            e.printStackTrace();
            error = new MBLErroConexaoException(context, -1001);

            return -1;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            error = new MBLErroConexaoException(context, -1002);

            return -1;
        } catch (IOException ex) {
            ex.printStackTrace();
            // IOExceptions are split by connectivity: no active connected network gives -1000,
            // otherwise -500.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            boolean isConnected = (networkInfo != null && networkInfo.isConnected());
            if (!isConnected) {
                error = new MBLErroConexaoException(context, -1000);
            } else {
                error = new MBLErroConexaoException(context, -500);
            }

            return -1;
        } catch (Exception ex) {
            ex.printStackTrace();
            error = new MBLErroConexaoException(context, -500);

            return -1;
        }
    }

    public final void checkCancelled() throws MBLErroConexaoException {
        if (this.isCancelled()) {
            throw new MBLErroConexaoException(context, -800);
        }
    }

    /**
     * A null map adds no headers; otherwise each entry becomes a request property.
     */
    public final void applyHeaders(HttpURLConnection connection) {
        HashMap<String, String> headers = getHeaders();
        if (headers == null) {
            return;
        }

        Set<Map.Entry<String, String>> setHeaders = headers.entrySet();
        for (Map.Entry<String, String> entry : setHeaders) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * getBody is invoked twice, once for the null check and once to write, so it should return the
     * same text each time. Closing the writer also closes the connection's output stream.
     */
    public final void writeBody(OutputStream out) throws IOException, JSONException {
        if (getBody() == null) {
            return;
        }

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.write(getBody());
        writer.flush();
        writer.close();
        out.close();
    }

    /**
     * Maps 401, 404 and 500 to errors and returns normally for other codes. Subclasses add codes
     * and then delegate here.
     */
    public void checkStatus(int code, String response) throws MBLErroConexaoException, JSONException {
        if (code == 401) {
            throw new MBLErroConexaoException(context, -401);
        } else if (code == 404) {
            throw new MBLErroConexaoException(context, -404);
        } else if (code == 500) {
            throw new MBLErroConexaoException(context, -500);
        }
    }

    @Override
    public final void onCancelled() {
    }

    @Override
    public final void onPostExecute(Integer resultCode) {
        if (listener != null) {
            if (resultCode == 0) {
                listener.onTaskSuccess(this);
            } else {
                listener.onTaskError(this);
            }
        }
    }
}
