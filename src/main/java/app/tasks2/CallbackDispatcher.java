/*
 * Routes callbacks from many unrelated listener interfaces through one class: each instance pairs
 * a kind number with a target object, and every callback method casts the target to the one type
 * it expects before forwarding to it or doing the work itself. Only onMessage reads kind, choosing
 * among Flutter host API handlers. The barcode callback maps the first detection's box from camera
 * preview coordinates into the preview view. It accepts the code only when that box lies wholly
 * inside the on-screen delimiter, then returns it as the activity result and either fetches URL
 * metadata or hands the URL to a callback.
 */
package app.tasks2;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.View;

import app.arch.Transformer;
import app.barcode.BarcodeData;
import app.barcode.config.BarcodeCallback;
import app.barcode.config.BarcodeConfig;
import app.barcode.detect.Detection;
import app.camera.filter.ResultHolder;
import app.concurrent.FutureCallbacks;
import app.network2.UrlMetaTask;
import network.HttpPoster;
import app.tasks.AnalyticsTracker;
import app.tasks.analytics.CrashlyticsBridge;
import app.tasks.callback.DetectionListener;
import app.tasks.callback.FcmTokenTask;
import app.tasks.callback.TaskCompleteListener;
import app.tasks.channel.ResultChannel;
import app.tasks.state.StateRestorer;
import app.navigation.AccountPrefs;
import app.ui2.ItemAdapter;

import br.com.ralratro.mbleitornf.MBLBarcodeActivity;
import br.com.ralratro.mobitsplaza.ConhecaCuponsDeModalidadeFidelidadeFragment;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.TipoEnvioNotasActivity;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.pathprovider.Messages;
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;
import io.flutter.util.ViewUtils;

import java.util.List;

public final class CallbackDispatcher implements FutureCallbacks.CompleterResolver, Transformer, DetectionListener, ItemAdapter.ItemClickListener, TaskCompleteListener, ResultChannel.ResultConsumer, StateRestorer, BasicMessageChannel.MessageHandler, BasicMessageChannel.Reply, ViewUtils.ViewVisitor {
    /**
     * Read only by onMessage, where 7 to 10 pick a specific host API and any other value falls to
     * the JavaScript channel handler.
     */
    public final int kind;
    /**
     * Each method casts this to its own expected type, so an instance must be built with a target
     * that matches the interface it is used through; a mismatch fails with ClassCastException at
     * call time.
     */
    public final Object target;

    public CallbackDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Only the first detection in the list is considered; a null first entry leaves the bounding
     * box null, so nothing is mapped or accepted for that frame.
     */
    @Override
    public void onBarcodesDetected(Object obj) {
        MBLBarcodeActivity activity = (MBLBarcodeActivity) target;
        List list = (List) obj;
        if (list.size() > 0) {
            Detection detection = (Detection) list.get(0);
            Rect boundingBox;
            if (detection != null) {
                boundingBox = detection.boundingBox;
            } else {
                boundingBox = null;
            }
            // The preview size is read from the scanner next, so a missing scanner is started with
            // the activity's barcode format first.
            if (activity.scanner == null) {
                activity.startScanner(activity.barcodeFormat);
            }
            Size previewSize = activity.scanner.previewSize;
            if (boundingBox != null && previewSize != null) {
                float sourceWidth = previewSize.getWidth();
                float sourceHeight = previewSize.getHeight();
                // the camera frame is turned a quarter relative to the view, except in landscape
                if (activity.getResources().getConfiguration().orientation == 2) {
                    sourceWidth = previewSize.getHeight();
                    sourceHeight = previewSize.getWidth();
                }
                float viewHeight = activity.previewView.getHeight();
                float viewWidth = activity.previewView.getWidth();
                // Preview width is scaled against view height and preview height against view
                // width; for example a 1280x720 preview in a 1080x1920 portrait view gives
                // 1920/1280 = 1.5 vertically and 1080/720 = 1.5 horizontally.
                float verticalScale = viewHeight / sourceWidth;
                float horizontalScale = viewWidth / sourceHeight;
                // Each edge is multiplied by the scale of its own axis, giving the box in the
                // preview view's pixels.
                activity.rectLeft = boundingBox.left * horizontalScale;
                activity.rectTop = boundingBox.top * verticalScale;
                activity.rectRight = horizontalScale * boundingBox.right;
                activity.rectBottom = verticalScale * boundingBox.bottom;
                int bottom = activity.delimiterImage.getBottom();
                int top = activity.delimiterImage.getTop();
                int left = activity.delimiterImage.getLeft();
                int right = activity.delimiterImage.getRight();
                // Posted to the UI thread for every mapped box, before and independent of the fit
                // test below.
                activity.runOnUiThread(new CameraTask(2, activity));
                // Accepts only a box wholly inside the delimiter image's bounds; a box whose
                // scaled left edge lands even one pixel left of the delimiter is ignored for this
                // frame.
                if (activity.rectLeft >= left && activity.rectRight <= right && activity.rectTop >= top && activity.rectBottom <= bottom) {
                    String rawValue = detection.barcode.getRawValue();
                    String displayValue = detection.barcode.getDisplayValue();
                    int format = detection.barcode.getFormat();
                    BarcodeData barcodeData = new BarcodeData(format, rawValue, displayValue);
                    Intent intent = new Intent();
                    intent.putExtra("Barcode", barcodeData);
                    // The barcode travels back in the result intent under the key "Barcode" with
                    // result code 0, set before either branch below runs.
                    activity.setResult(0, intent);
                    // hasCamera is set on the first accepted barcode and stops later frames from
                    // starting a second request or finish.
                    if (!activity.hasCamera) {
                        activity.url = rawValue;
                        activity.hasCamera = true;
                        String serverUrl = BarcodeConfig.load(activity).serverUrl;
                        // With a configured server URL the progress bar is shown and a UrlMetaTask
                        // is started for the scanned value; it is kept in pendingTask and the
                        // activity stays open.
                        if (serverUrl != null) {
                            activity.progressBar.setVisibility(View.VISIBLE);
                            String url = activity.url;
                            String configuredUrl = BarcodeConfig.load(activity).serverUrl;
                            (activity.pendingTask = new UrlMetaTask(activity, activity, url, configuredUrl)).execute(new Void[0]);
                        } else {
                            // Without a server URL, any configured callback receives the scanned
                            // value, which requires that callback to be a
                            // TipoEnvioNotasActivity.BarcodeUrlCallback, and the activity finishes
                            // whether or not one is set.
                            if (BarcodeConfig.load(activity).callback != null) {
                                BarcodeCallback callback = BarcodeConfig.load(activity).callback;
                                String url = activity.url;
                                ((TipoEnvioNotasActivity.BarcodeUrlCallback) callback).onUrlReceived(url);
                            }
                            activity.finish();
                        }
                    }
                }
            }
        } else {
            // An empty detection list posts UiTask kind 4 to the UI thread instead of touching the
            // box fields.
            activity.runOnUiThread(new UiTask(4, activity));
        }
    }

    @Override
    public void onFcmTokenTask(FcmTokenTask task) {
        SplashActivity activity = (SplashActivity) target;
        int initialState = SplashActivity.INITIAL_STATE;

        if (!task.isSuccessful()) {
            // On failure the warning carries the task's exception, a null token is saved, and
            // nothing is posted.
            Log.w("Notificacao", "Splash - recuperarTokenNotificacao - Fetching FCM registration token failed", task.getException());
            RalratroPlazaApplication.saveGcmToken(null);
            return;
        }

        String token = (String) task.getResult();

        // Posts the token together with the activity's entity list and the stored account cookie,
        // without waiting for a reply.
        HttpPoster.postAsync(token, activity.listEntidades(), AccountPrefs.getCookie(activity));
    }

    /**
     * Attaches the completer as the capture session's release completer; the check and the store
     * both run under the session's mLock, so two concurrent attaches cannot both see an empty
     * slot. The returned text names the session.
     */
    @Override
    public String attachCompleter(FutureCallbacks.FutureCompleter completer) {
        CameraSession captureSession = (CameraSession) target;
        synchronized (captureSession.mLock) {
            AnalyticsTracker.checkState("Release completer expected to be null", captureSession.releaseCompleter == null);
            captureSession.releaseCompleter = completer;
            return "Release[session=" + captureSession + "]";
        }
    }

    /**
     * Restores saved state by passing the bundle to the bridge's handler, which must already be
     * set.
     */
    @Override
    public void onRestoreState(Bundle bundle) {
        ((CrashlyticsBridge) target).handler.onRestoreState(bundle);
    }

    @Override
    public Object apply(Object obj) {
        Object object = ResultHolder.NO_VALUE;
        return (ResultHolder) target;
    }

    /**
     * Passes the click to the fragment's static handler, with the view placed before the position.
     */
    @Override
    public void onItemClick(int position, View view) {
        ConhecaCuponsDeModalidadeFidelidadeFragment.despacharCliqueModalidade((ConhecaCuponsDeModalidadeFidelidadeFragment) target, view, position);
    }

    /**
     * Every kind not listed below, including values under 7, goes to the JavaScript channel
     * handler.
     */
    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch (kind) {
            case 7:
                Messages.PathProviderApi.c((Messages.PathProviderApi) target, message, reply);
                return;
            case 8:
                io.flutter.plugins.sharedpreferences.Messages.SharedPreferencesApi.g((io.flutter.plugins.sharedpreferences.Messages.SharedPreferencesApi) target, message, reply);
                return;
            case 9:
                GeneratedAndroidWebView.CookieManagerHostApi.d((GeneratedAndroidWebView.CookieManagerHostApi) target, message, reply);
                return;
            case 10:
                GeneratedAndroidWebView.FlutterAssetManagerHostApi.a((GeneratedAndroidWebView.FlutterAssetManagerHostApi) target, message, reply);
                return;
            default:
                GeneratedAndroidWebView.JavaScriptChannelHostApi.a((GeneratedAndroidWebView.JavaScriptChannelHostApi) target, message, reply);
                return;
        }
    }

    @Override
    public void reply(Object message) {
        GeneratedAndroidWebView.WebChromeClientFlutterApi.b((GeneratedAndroidWebView.WebChromeClientFlutterApi.Reply) target, message);
    }

    @Override
    public boolean run(View view) {
        return ViewUtils.b((Class[]) target, view);
    }
}
