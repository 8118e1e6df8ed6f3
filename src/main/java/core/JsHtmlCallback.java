package core;

import android.webkit.ValueCallback;

import app.network2.NfeProcessTask;
import br.com.ralratro.mbleitornf.MBLExibirNotaActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives the receipt page HTML read by the screen's JavaScript and sends it, with the page URL,
 * to be processed. The screen's listener methods report the result.
 */
public final class JsHtmlCallback implements ValueCallback<String> {
    public final MBLExibirNotaActivity activity;

    public JsHtmlCallback(MBLExibirNotaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String value) {
        // evaluateJavascript hands the result over as a JSON value: the HTML comes quoted and
        // escaped, or as null when the script returned nothing.
        String html = "";
        if (value != null && !value.equals("null")) {
            try {
                html = new JSONArray("[" + value + "]").getString(0);
            } catch (JSONException e) {
                html = value;
            }
        }
        activity.notaText = html;
        activity.downloadTask = new NfeProcessTask(activity, activity, activity.url, html, AppRegistry.get(activity).apiKey);
        activity.downloadTask.execute();
    }
}
