/*
 * Uploads a receipt photo to the loyalty receipts endpoint as a multipart/form-data POST.
 * getEntity returns null, and writeBody streams the body itself: a boundary line, part headers
 * naming the field "recibo[imagem]", the bitmap compressed as JPEG, and the closing boundary.
 * getHeaders adds the matching Content-Type, and both read the one boundary field, so the two stay
 * in step. The reply is not parsed, and a 400 becomes -400 with the joined error messages.
 */
package app.api.request;

import android.graphics.Bitmap;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ReceiptUploadRequest
extends CookieRequest {
    public Bitmap bitmap;
    /**
     * Marks where the part starts and ends in the body, and is repeated in the Content-Type
     * header. Under multipart rules it must not occur inside the JPEG bytes.
     */
    public String boundary = "1346679i7d159c1302d0y0";

    public ReceiptUploadRequest(RequestListener requestListener, Bitmap bitmap, String string) {
        super(requestListener, string);
        this.bitmap = bitmap;
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The boundary is put into the map the parent returned, keeping the base headers.
        Map<String, String> map = super.getHeaders();
        map.put("Content-Type", new StringBuilder("multipart/form-data;boundary=").append(this.boundary).toString());
        return map;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "/fidelidade/recibos.json";
    }

    @Override
    public Object parseResponse(String string) {
        // Always returns null, because the reply body is ignored.
        return null;
    }

    @Override
    public boolean useCache() {
        return false;
    }

    // Writes the bitmap as a single multipart/form-data JPEG part
    @Override
    public void writeBody(OutputStream outputStream) {
        try {
            // The writer buffers text, so each flush before raw bytes go to outputStream keeps the
            // part headers ahead of the image and the CRLF after it.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
            writer.append("--");
            writer.append(this.boundary);
            writer.append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"recibo[imagem]\"; filename=\"imagem\"\r\n");
            writer.append("Content-Type: image/jpeg\r\n");
            writer.append("Content-Transfer-Encoding: binary\r\n");
            // The empty line ends the part headers, and the JPEG bytes start right after it.
            writer.append("\r\n");
            writer.flush();
            // The JPEG is written at quality 100 straight to the stream, bypassing the writer.
            this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            writer.append("\r\n");
            writer.flush();
            // The closing delimiter is the boundary followed by two dashes.
            writer.append("--" + this.boundary + "--\r\n");
            writer.close();
            outputStream.close();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void checkStatusCode(int n, String string) {
        try {
            // A 400 reply must be JSON. Its "errors" strings are joined with newlines into the
            // -400 message.
            if (n == 400) {
                String string2 = "";
                JSONObject jSONObject = new JSONObject(string);
                if (!jSONObject.isNull("errors")) {
                    JSONArray jSONArray = jSONObject.getJSONArray("errors");
                    for (int n2 = 0; n2 < jSONArray.length(); ++n2) {
                        if (!string2.isEmpty()) {
                            string2 = string2 + "\n";
                        }
                        string2 = new StringBuilder(string2).append(jSONArray.getString(n2)).toString();
                    }
                }
                throw new ErroConexaoException(-400, string2);
            }
            super.checkStatusCode(n, string);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
