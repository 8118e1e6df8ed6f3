/*
 * Reports the outcome of another ApiTask as a JSON POST to a separate metrics service,
 * authenticated by a token string resource. The constructor copies the status code, request body
 * and response text from the finished task along with the device model and app version; getEntity
 * serialises them, and start runs the task on the shared thread pool. The reply is ignored.
 */
package app.api.request;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class MetricsRequest extends BaseRequest {
    public String type;
    public String uuid;
    public String appVersion;
    public String ticket;
    public String parameters;
    public String reportedStatusCode;
    public String response;
    public String deviceModel;
    public String errorLabel;
    public boolean failed;

    /**
     * The source task must already have a status code, since its Integer is unboxed here. Passes
     * null to BaseRequest, so no listener is notified.
     */
    public MetricsRequest(ApiTask request, String type, String uuid, String ticket) {
        super(null);
        this.type = type;
        this.uuid = uuid;
        this.ticket = ticket;
        this.reportedStatusCode = String.valueOf(request.statusCode.intValue());
        this.parameters = request.getRequestBody();
        // The task's own response text is preferred; when it is empty the raw responseBody is
        // used, or "" if that is null.
        this.response = (request.getResponseText().equals("")) ? (request.responseBody != null ? request.responseBody : "") : request.getResponseText();

        this.deviceModel = Build.MODEL;
        // If the package lookup fails, appVersion stays null and the version key is left out of
        // the JSON.
        try {
            PackageInfo pInfo = RalratroPlazaApplication.appContext.getPackageManager().getPackageInfo(RalratroPlazaApplication.appContext.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //Ignore
        }
    }

    @Override
    public final Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + RalratroPlazaApplication.appContext.getResources().getString(R.string.id_parkmonit));
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            final JSONObject jsonRoot = new JSONObject();
            jsonRoot.put("tipo", type);
            jsonRoot.put("uuid", uuid);
            jsonRoot.put("versao_do_aplicativo", appVersion);
            jsonRoot.put("plataforma", "android");
            jsonRoot.put("modelo_do_aparelho", deviceModel);
            jsonRoot.put("ticket", ticket);
            jsonRoot.put("parametros", parameters);
            jsonRoot.put("status_code", reportedStatusCode);
            jsonRoot.put("resposta", response);
            // errorLabel and failed are not set by the constructor, so callers set them before
            // start; an unset label is null and omitted, while failed defaults to false.
            jsonRoot.put("label_erro", errorLabel);
            jsonRoot.put("erro", failed);
            return new StringEntity(jsonRoot.toString(), "UTF-8");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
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
    public final String buildUrl() {
        return RalratroPlazaApplication.appContext.getResources().getString(R.string.base_url_parkmonit) + getPath();
    }

    @Override
    public final Object parseResponse(String body) {
        return null;
    }

    @Override
    public final void start() {
        // The thread pool executor lets this run in parallel with other AsyncTasks instead of
        // queueing on the default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
