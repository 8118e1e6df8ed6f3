/*
 * Reports a metric about another request to a metrics endpoint. The constructor copies the
 * reported request's status code, body and response, the device model and the app version into
 * public fields. getEntity serializes these, plus errorLabel and error, into a JSON POST. No
 * callback is registered and parseResponse yields null, so nothing receives a result. start runs
 * the task on the shared thread pool. The constructor sets neither errorLabel nor error, so
 * callers assign them before start to have them reported.
 */
package app.parking.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public final class MetricsReportRequest extends BaseRequestTask {
    public String type;
    public String uuid;
    public String ticket;
    public String appVersion;
    public String frameworkVersion;
    public String deviceModel;
    public String statusCode;
    public String response;
    public String errorLabel;
    public boolean error;
    public String parameters;

    /**
     * Creates a metrics report for the given request.
     *
     * @param context A context
     * @param request Request whose status code, parameters and response are reported in this POST
     * @param type    Metric type
     * @param uuid    Identifier sent as "uuid"
     * @param ticket  Ticket sent as "ticket"
     */
    public MetricsReportRequest(Context context, BaseRequestTask request, String type, String uuid, String ticket) {
        // A null callback means no listener is told when the report finishes.
        super(context, null);
        this.type = type;
        this.uuid = uuid;
        this.ticket = ticket;

        // These values are captured once, here. Later changes to the reported request do not reach
        // the report.
        this.statusCode = String.valueOf(request.getStatusCode());
        this.parameters = request.getBody();
        this.response = request.getResponse();

        this.deviceModel = Build.MODEL;
        // If the package lookup fails, version stays null. JSONObject.put with a null value drops
        // the key, so "versao_do_aplicativo" is then left out of the body.
        String version = null;
        try {
            version = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {}
        this.appVersion = version;

        this.frameworkVersion = "5.9";
    }

    @Override
    public final String getBaseUrl() {
        return context.getString(R.string.base_url_parkmonit);
    }


    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The tracking id from the framework singleton is sent as a "Token" authorization.
        headers.put("Authorization", "Token " + MBFrameworkEstacionamento.getInstance(context).getTrackingId());
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            // Every String field that is still null is omitted from the JSON. "erro" is a
            // primitive boolean, so it is always present and defaults to false.
            JSONObject json = new JSONObject();
            json.put("tipo", type);
            json.put("uuid", uuid);
            json.put("versao_do_aplicativo", appVersion);
            json.put("versao_do_framework", frameworkVersion);
            json.put("plataforma", "android");
            json.put("modelo_do_aparelho", deviceModel);
            json.put("ticket", ticket);
            json.put("parametros", parameters);
            json.put("status_code", statusCode);
            json.put("resposta", response);
            json.put("label_erro", errorLabel);
            json.put("erro", error);
            return new StringEntity(json.toString(), HTTP.UTF_8);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        } catch (UnsupportedCharsetException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void start() {
        // The shared thread pool lets a report run alongside other AsyncTasks instead of waiting
        // in the serial queue that plain execute() uses.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/api/v1/metricas";
    }

    @Override
    public final Object parseResponse(String response) {
        // The metrics reply carries nothing the app uses.
        return null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
