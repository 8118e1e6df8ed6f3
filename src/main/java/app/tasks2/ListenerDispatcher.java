/*
 * Another kind-and-target dispatcher: each callback method casts target to its expected type, and
 * onMessage and reply branch on kind to pick a Flutter handler. One large piece loads a binary
 * schema file of named float arrays and, if it parses fully, fetches a rule file for each rule in
 * the target list. Another registers an analytics listener for crash reporting and hands pending
 * listeners to a new event buffer. A third accepts a barcode whose mapped box lies inside the
 * on-screen delimiter. Parse failures in the schema and URL paths are swallowed, leaving no result
 * rather than throwing.
 */
package app.tasks2;

import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.util.Size;

import androidx.camera.core.impl.DeferrableSurface;

import br.com.ralratro.mobitsplaza.BarcodeActivity;

import com.facebook.FacebookException;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugins.sharedpreferences.Messages;
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;
import io.flutter.plugins.webviewflutter.InstanceManager;
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.analytics.buffer.EventBuffer;
import app.analytics.connector.AnalyticsLink;
import app.analytics.connector.AnalyticsSink;
import app.analytics.pending.PendingListener;
import app.analytics.proxy.AnalyticsConnectorProxy;
import app.barcode.detect.Detection;
import app.barcode.result.BarcodeResult;
import app.concurrent.FutureCallbacks;
import app.deferred.AnalyticsProvider;
import app.deferred.DeferredValue;
import app.features.FeatureFlags;
import app.model.ModelFiles;
import app.parking.net.FileSchema;
import app.parking.net.SchemaArray;
import app.parking.net.SchemaFile;
import app.parking.rule.SchemaRuleListener;
import app.parking.url.UrlParts;
import app.tasks.analytics.CrashlyticsBridge;
import app.tasks.analytics.ListenerHolder;
import app.tasks.callback.DetectionListener;
import app.tasks.state.TimeoutHandler;
import app.text.TextCharsets;
import app.validation.CpfValidator;

public final class ListenerDispatcher implements BurstCapture.BurstListener, FutureCallbacks.CompleterResolver, DetectionListener, FeatureFlags.LoggingListener, ModelFiles.FileCallback, DeferredValue.AnalyticsListenerRegistry, BasicMessageChannel.Reply, BasicMessageChannel.MessageHandler, InstanceManager.FinalizationListener {
    /**
     * Read only by onMessage and reply; the other methods ignore it.
     */
    public final int kind;
    /**
     * Cast by each callback to the type it needs, so it must match the interface the instance is
     * used through.
     */
    public final Object target;

    public ListenerDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Same mapping as the other barcode screen, but it always finishes on the first accepted code;
     * the scanner must already exist, since its preview size is read without a null check.
     */
    @Override
    public void onBarcodesDetected(Object obj) {
        BarcodeActivity activity = (BarcodeActivity) this.target;
        List list = (List) obj;
        if (list.size() > 0) {
            Detection detection = (Detection) list.get(0);
            Rect boundingBox;
            if (detection != null) {
                boundingBox = detection.boundingBox;
            } else {
                boundingBox = null;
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
                // In landscape the sizes swap: a 1920x1080 preview in a 1920x1080 view gives
                // 1080/1080 = 1 vertically and 1920/1920 = 1 horizontally.
                float verticalScale = viewHeight / sourceWidth;
                float horizontalScale = viewWidth / sourceHeight;
                // ratioB, ratioA, ratioC and ratioD hold the left, top, right and bottom edges in
                // view pixels.
                activity.ratioB = boundingBox.left * horizontalScale;
                activity.ratioA = boundingBox.top * verticalScale;
                activity.ratioC = horizontalScale * boundingBox.right;
                activity.ratioD = verticalScale * boundingBox.bottom;
                int bottom = activity.delimiterView.getBottom();
                int top = activity.delimiterView.getTop();
                int left = activity.delimiterView.getLeft();
                int right = activity.delimiterView.getRight();
                activity.runOnUiThread(new ActivityTask(6, activity));
                // The box must fit wholly within the delimiter view; otherwise nothing more
                // happens for this frame.
                if (activity.ratioB >= left && activity.ratioC <= right && activity.ratioA >= top && activity.ratioD <= bottom) {
                    String rawValue = detection.barcode.getRawValue();
                    String displayValue = detection.barcode.getDisplayValue();
                    int format = detection.barcode.getFormat();
                    BarcodeResult barcodeResult = new BarcodeResult(format, rawValue, displayValue);
                    Intent intent = new Intent();
                    intent.putExtra("Barcode", barcodeResult);
                    // The result intent carries the barcode under "Barcode" with result code 0,
                    // and the activity finishes at once.
                    activity.setResult(0, intent);
                    activity.finish();
                }
            }
        } else {
            // An empty list posts CameraTask kind 3 to the UI thread.
            activity.runOnUiThread(new CameraTask(3, activity));
        }
    }

    /**
     * Target is the list of schema rules waiting for this file; they are fetched only when the
     * whole file parses and every key renames cleanly.
     */
    @Override
    public void loadSchemaFile(File schemaFile) {
        List slaves = (List) target;
        HashMap keyMapping = SchemaFile.RENAMED_KEYS;
        HashMap arrays = null;
        try {
            InputStream stream = new FileInputStream(schemaFile);
            // The buffer is sized from available() and filled with readFully, so the whole file is
            // taken in one read.
            int available = stream.available();
            DataInputStream dataStream = new DataInputStream(stream);
            byte[] bytes = new byte[available];
            dataStream.readFully(bytes);
            dataStream.close();
            // layout: 4-byte little-endian header length, a JSON header of array shapes, then the float data
            if (available >= 4) {
                ByteBuffer header = ByteBuffer.wrap(bytes, 0, 4);
                header.order(ByteOrder.LITTLE_ENDIAN);
                int headerLength = header.getInt();
                // Float data starts right after the header; a file under 4 bytes, or one shorter
                // than 4 plus the header length, yields no arrays.
                int offset = headerLength + 4;
                if (available >= offset) {
                    String json = new String(bytes, 4, headerLength, TextCharsets.DEFAULT);
                    JSONObject object = new JSONObject(json);
                    JSONArray names = object.names();
                    int length = names.length();
                    String[] keys = new String[length];
                    for (int i = 0; i < length; i++) {
                        keys[i] = names.getString(i);
                    }
                    // Arrays are read from the data section in sorted key order, whatever order
                    // the header lists them in, so the file must store them that way. An empty
                    // header makes names() return null, and the parse ends through the catch
                    // below.
                    if (length > 1) {
                        Arrays.sort(keys);
                    }
                    HashMap parsed = new HashMap<>();
                    boolean complete = true;
                    for (String key : keys) {
                        if (key == null) {
                            continue;
                        }
                        JSONArray shapeArray = object.getJSONArray(key);
                        int[] shape = new int[shapeArray.length()];
                        // Element count is the product of the shape; for example a header length
                        // of 20 puts data at offset 24, and shape [2, 3] gives 6 floats, or 24
                        // bytes, read from 24 up to 48, where the next array begins.
                        int size = 1;
                        for (int j = 0; j < shape.length; j++) {
                            shape[j] = shapeArray.getInt(j);
                            size *= shape[j];
                        }
                        int byteCount = size * 4;
                        int end = offset + byteCount;
                        // One array running past the file end discards every array read so far,
                        // not only that one.
                        if (end > available) {
                            complete = false;
                            break;
                        }
                        ByteBuffer data = ByteBuffer.wrap(bytes, offset, byteCount);
                        data.order(ByteOrder.LITTLE_ENDIAN);
                        SchemaArray array = new SchemaArray(shape);
                        data.asFloatBuffer().get(array.data, 0, size);
                        parsed.put(key, array);
                        offset = end;
                    }
                    if (complete) {
                        arrays = parsed;
                    }
                }
            }
        } catch (Exception e) {
        }
        HashMap renamed = null;
        if (arrays != null) {
            renamed = new HashMap<>();
            HashMap renamedKeys = SchemaFile.RENAMED_KEYS;
            // Keys listed in RENAMED_KEYS are replaced by their mapped names and the others are
            // kept; a key mapped to null cancels the whole map.
            for (Map.Entry entry : (Set<Map.Entry>) arrays.entrySet()) {
                String key = (String) entry.getKey();
                if (renamedKeys.containsKey(entry.getKey())) {
                    key = (String) renamedKeys.get(entry.getKey());
                    if (key == null) {
                        renamed = null;
                        break;
                    }
                }
                renamed.put(key, entry.getValue());
            }
        }
        SchemaFile schema;
        if (renamed != null) {
            try {
                // A SchemaFile constructor that throws is treated the same as a failed parse.
                schema = new SchemaFile(renamed);
            } catch (Exception e) {
                schema = null;
            }
        } else {
            schema = null;
        }
        if (schema != null) {
            // For each waiting rule, fetches its rule file from ruleUri under a file name derived
            // from the rule's name and version, with a listener that holds the rule and the parsed
            // schema.
            for (FileSchema.SchemaRule slave : (List<FileSchema.SchemaRule>) slaves) {
                String fileName = android.support.v4.media.b_2.i(new StringBuilder().append(slave.name).append('_'), slave.version, "_rule");
                FileSchema.SchemaRule.SchemaRegistry.fetch(slave.ruleUri, fileName, new SchemaRuleListener(slave, schema));
            }
        }
    }

    /**
     * When logging is turned on, parses target as a URL and saves its key with its string form,
     * but only if both type and detail are present; turning logging off, or a URL that fails to
     * parse, saves nothing.
     */
    @Override
    public void onLoggingToggled(boolean enabled) {
        String webViewUrl2 = (String) target;
        int i = FacebookException.k;
        if (enabled) {
            try {
                UrlParts parts = new UrlParts(webViewUrl2);
                boolean complete = (parts.type == null || parts.detail == null) ? false : true;
                if (complete) {
                    CpfValidator.save(parts.key, parts.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String attachCompleter(FutureCallbacks.FutureCompleter completer) {
        // Keeps the completer on the surface under a lock and returns a label naming the surface.
        DeferrableSurface so = (DeferrableSurface) target;
        synchronized (so.a) {
            so.d = completer;
        }
        return "DeferrableSurface-termination(" + so + ")";
    }

    /**
     * Registers with the analytics connector under origin "clx", falling back to "crash" with a
     * warning to update the analytics SDK; if neither succeeds, only a warning is logged and
     * nothing is installed.
     */
    @Override
    public void registerAnalyticsListener(AnalyticsProvider provider) {
        CrashlyticsBridge bridge = (CrashlyticsBridge) this.target;
        Log.isLoggable("FirebaseCrashlytics", 3);
        AnalyticsLink connector = (AnalyticsLink) provider.get();
        AnalyticsConnectorProxy connectorProxy = new AnalyticsConnectorProxy(connector);
        ListenerHolder listenerHolder = new ListenerHolder();
        AnalyticsSink registration = connector.registerListener("clx", listenerHolder);
        if (registration == null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            registration = connector.registerListener("crash", listenerHolder);
            if (registration != null) {
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null);
            }
        }
        if (registration != null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            EventBuffer eventBuffer = new EventBuffer(11, 0);
            TimeoutHandler timeoutHandler = new TimeoutHandler(connectorProxy, TimeUnit.MILLISECONDS);
            // Holding the bridge's monitor, the pending listeners are copied into the new buffer,
            // and the same buffer and handler are set on both the listener holder and the bridge,
            // so code synchronizing on the bridge sees the copy and the swap as one step.
            synchronized (bridge) {
                Iterator<PendingListener> it = bridge.pendingListeners.iterator();
                while (it.hasNext()) {
                    eventBuffer.add(it.next());
                }
                listenerHolder.buffer = eventBuffer;
                listenerHolder.handler = timeoutHandler;
                bridge.buffer = eventBuffer;
                bridge.handler = timeoutHandler;
            }
            return;
        }
        Log.w("FirebaseCrashlytics", "Could not register Firebase Analytics listener; a listener is already registered.", null);
    }

    /**
     * Passes the finalized instance id to WebViewFlutterPlugin along with the messenger held as
     * target.
     */
    @Override
    public void onFinalize(long j) {
        WebViewFlutterPlugin.a((BinaryMessenger) target, j);
    }

    /**
     * Kind 10 routes to the shared preferences handler; every other kind goes to the instance
     * manager host API.
     */
    @Override
    public void onMessage(Object obj, BasicMessageChannel.Reply reply) {
        switch (kind) {
            case 10:
                Messages.SharedPreferencesApi.h((Messages.SharedPreferencesApi) target, obj, reply);
                return;
            default:
                GeneratedAndroidWebView.InstanceManagerHostApi.c((GeneratedAndroidWebView.InstanceManagerHostApi) target, obj, reply);
                return;
        }
    }

    /**
     * Kinds 9, 11 and 13 reach the key event, download listener and permission request replies;
     * any other kind reaches the web chrome client reply.
     */
    @Override
    public void reply(Object o6) {
        switch (kind) {
            case 9:
                KeyEventChannel.a((KeyEventChannel.EventResponseHandler) target, o6);
                return;
            case 11:
                GeneratedAndroidWebView.DownloadListenerFlutterApi.a((GeneratedAndroidWebView.DownloadListenerFlutterApi.Reply) target, o6);
                return;
            case 13:
                GeneratedAndroidWebView.PermissionRequestFlutterApi.a((GeneratedAndroidWebView.PermissionRequestFlutterApi.Reply) target, o6);
                return;
            default:
                GeneratedAndroidWebView.WebChromeClientFlutterApi.c((GeneratedAndroidWebView.WebChromeClientFlutterApi.Reply) target, o6);
                return;
        }
    }
}
