/*
 * Exercises the native pieces a Flutter app reaches through platform channels, with Engine acting
 * as the engine side. For the camera_scanner plugin, the test attaches it to an Engine and a
 * RalsavanActivity host and creates its platform view through the registered factory. It then
 * raises the preview surface by hand and sends Dart calls, checking both the reply envelopes and
 * the messages sent back to Dart. Barcode detections reach the scanner through a MultiProcessor
 * built over ObjectBoxFactory. The connectivity handlers run against Robolectric's
 * ConnectivityManager shadow, and the scanner activity gets its ScanOptions from its intent.
 * Before each test, camera permission is granted and one back camera is added at id 0.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.camera.scanner.CameraScannerPlatformView;
import app.camera.scanner.CameraScannerPlugin;
import app.network.ConnectivityMethodHandler;
import app.network.ConnectivityWrapper;
import app.network.NetworkStateStreamHandler;
import app.overlay.ObjectBoxFactory;
import app.scanner.CameraScanner;
import app.scanner.ScanOptions;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.ixvalio.camera_scanner.features.cameraScanner.CsCameraScannerActivity;
import com.ixvalio.camera_scanner.features.cameraScanner.CsCameraScannerFragment;
import com.ixvalio.camera_scanner.helpers.camera.CsCameraSourcePreview;
import com.ralsavan.sdk.RalsavanActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The parts a Flutter host calls: the camera_scanner plugin, the connectivity channel, the Ralsavan host. */
@RunWith(RobolectricTestRunner.class)
public class FlutterPartsTest {

    /**
     * The Flutter engine's side of the channels: what the Dart code would call and receive. It routes a call to the
     * handler the plugin set on the channel and decodes the reply; it keeps the calls the plugin sends to Dart.
     */
    static final class Engine implements BinaryMessenger, PlatformViewRegistry {
        /**
         * Maps a channel name to the handler set on it; call looks a channel up here, so a channel
         * without a handler makes call fail with a NullPointerException.
         */
        final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
        /**
         * Maps a view type to its factory; the scanner view is created from the entry under
         * "CameraScannerView".
         */
        final Map<String, PlatformViewFactory> factories = new HashMap<>();
        /**
         * Every message the plugin sends, decoded as a method call and kept in send order.
         */
        final List<MethodCall> toDart = new ArrayList<>();

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            // The reply callback is never invoked, so the plugin gets no answer from the Dart
            // side.
            toDart.add(StandardMethodCodec.INSTANCE.decodeMethodCall(message));
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            // A null handler removes the channel, which is how the scanner test sees that dispose
            // unregistered it.
            if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
        }

        @Override
        public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
            // A second factory under the same id is refused and the first kept; the return value
            // tells which happened.
            return factories.putIfAbsent(viewTypeId, factory) == null;
        }

        /** Calls the method from Dart; returns the reply envelope ([true, result], [false, code, ...]) or null for "not implemented". */
        List<?> call(String channel, String method, Object arguments) {
            // The handler's reply is decoded as a plain message into this list. call reads element
            // 0 at once, so the handler must reply before onMessage returns, or get(0) throws.
            List<Object> answer = new ArrayList<>();
            handlers.get(channel).onMessage(StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)),
                    reply -> answer.add(reply == null ? null : StandardMessageCodec.INSTANCE.decodeMessage(reply)));
            return (List<?>) answer.get(0);
        }

        List<Object> sent(String method) {
            List<Object> out = new ArrayList<>();
            // Returns the arguments of every call to the named method, oldest first.
            for (MethodCall c : toDart) if (c.method.equals(method)) out.add(c.arguments);
            return out;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void deviceWithABackCamera() {
        // The scanner needs the CAMERA permission and one back-facing camera at id 0;
        // aCameraThatCannotStartIsReportedToDartAsAnError removes that camera again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The surface of the scanner's preview comes up, as the window system makes it. */
    private static void surfaceCreated(CsCameraSourcePreview preview) {
        // The preview's first child is taken as its SurfaceView; the holder's callbacks are copied
        // first, so a callback that adds or removes callbacks does not upset the loop.
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks()))
            cb.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
    }

    private static Barcode barcode(int format, String value) {
        Barcode b = new Barcode();
        b.format = format;
        b.rawValue = value;
        // The four corners make a fixed 80 by 30 box from (10,10) to (90,40), giving the overlay a
        // shape to draw.
        b.cornerPoints = new Point[] {new Point(10, 10), new Point(90, 10), new Point(90, 40), new Point(10, 40)};
        return b;
    }

    /**
     * This is a static counter shared by the whole class, so each barcode fed in gets an id never
     * used before and the processor treats it as newly seen.
     */
    private static int nextId;

    /** The detector's report of one frame with these (newly seen) barcodes, handed on as the vision library's processor does. */
    private static void detected(MultiProcessor<Barcode> processor, Barcode... found) {
        SparseArray<Barcode> items = new SparseArray<>();
        // The pre-increment means the first id handed out is 1.
        for (Barcode b : found) items.put(++nextId, b);
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
    }

    @Test
    public void cameraScannerViewAnswersTheDartCallsAndReportsTheBarcodeRead() throws Exception {
        // setup() takes the host through create, start and resume, so the platform view can be
        // attached to a live window.
        Activity host = Robolectric.buildActivity(RalsavanActivity.class).setup().get();
        Engine engine = new Engine();
        CameraScannerPlugin plugin = new CameraScannerPlugin();
        // Engine serves as both the messenger and the platform view registry of the binding.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, engine, engine));
        plugin.onAttachedToActivity(() -> host);
        // The view is created with view id 1 and no creation arguments.
        PlatformView view = engine.factories.get("CameraScannerView").create(host, 1, null);
        CameraScannerPlatformView scannerView = (CameraScannerPlatformView) view;
        assertTrue(view.getView().isShown());

        surfaceCreated(host.findViewById(R.id.framelayout_preview));
        // Creating the surface starts the camera, and the plugin tells Dart with exactly one
        // onCameraReady.
        assertEquals(1, engine.sent("onCameraReady").size());
        CameraScanner scanner = scannerView.cameraScannerFragment.cameraManager;
        Camera camera = scanner.cameraSource.camera;
        assertTrue(camera != null);

        // The camera's flash: Dart asks whether there is one, toggles it on (the torch, in barcode mode), then sets it off.
        Camera.Parameters flash = camera.getParameters();
        // The flash modes are added to a parameters copy and set back on the camera, so the plugin
        // finds flash support when it reads them.
        shadowOf(flash).setSupportedFlashModes("off", "on", "auto", "torch");
        camera.setParameters(flash);
        // A success reply is [true, result]: the camera has a flash, and a toggle with no argument
        // turns it on, in "torch" mode.
        assertEquals(List.of(true, true), engine.call("camera_scanner", "hasFlash", null));
        assertEquals(List.of(true, true), engine.call("camera_scanner", "toggleFlash", null));
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertEquals(List.of(true, true), engine.call("camera_scanner", "isFlashOn", null));
        // An explicit false turns the flash off and replies false; onToggleFlash messages to Dart
        // follow the same states, so the last two are true and then false.
        assertEquals(List.of(true, false), engine.call("camera_scanner", "toggleFlash", false));
        assertEquals("off", camera.getParameters().getFlashMode());
        List<Object> toggled = engine.sent("onToggleFlash");
        assertEquals(List.of(true, false), toggled.subList(toggled.size() - 2, toggled.size()));

        // A barcode found while detection is on goes to Dart once; detection then stops until Dart starts it again.
        assertEquals(List.of(true), engine.call("camera_scanner", "startDetection", null).subList(0, 1));
        MultiProcessor<Barcode> processor = new MultiProcessor.Builder<>(new ObjectBoxFactory(scanner.graphicOverlay, scanner)).setMaxGapFrames(0).build();
        detected(processor, barcode(Barcode.QR_CODE, "https://example.com/cupom/42"));
        // One report is a map of format name and raw value; QR_CODE is reported as "qrcode" and
        // EAN_13 as "ean13".
        assertEquals(List.of(Map.of("format", "qrcode", "value", "https://example.com/cupom/42")), engine.sent("onBarcodeRead"));
        // The overlay holds one graphic, the box for the detected code.
        assertEquals(1, scanner.graphicOverlay.graphics.size());
        detected(processor, barcode(Barcode.EAN_13, "7891234567895"));
        // A second barcode seen before detection is restarted is not reported, so the count stays
        // at 1.
        assertEquals(1, engine.sent("onBarcodeRead").size());

        // Restarting detection lets the next new barcode through, and it becomes the second
        // report.
        engine.call("camera_scanner", "startDetection", null);
        detected(processor, barcode(Barcode.EAN_13, "7891000100103"));
        assertEquals(Map.of("format", "ean13", "value", "7891000100103"), engine.sent("onBarcodeRead").get(1));

        // Arrays.asList is used because List.of rejects the null result; stopping the capture also
        // stops the preview.
        assertEquals(java.util.Arrays.asList(true, null), engine.call("camera_scanner", "stopCapture", null));
        assertFalse(scanner.cameraPreview.running);
        // A null envelope means the method is not implemented, so "zoom" has no handler.
        assertNull(engine.call("camera_scanner", "zoom", null));
        view.dispose();
        // Idling the main looper lets the work posted by dispose run before the channel is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(engine.handlers.containsKey("camera_scanner"));
    }

    @Test
    public void aCameraThatCannotStartIsReportedToDartAsAnError() {
        // With no camera info registered, starting the camera source fails.
        ShadowCamera.clearCameraInfo();
        Activity host = Robolectric.buildActivity(RalsavanActivity.class).setup().get();
        Engine engine = new Engine();
        CameraScannerPlugin plugin = new CameraScannerPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, engine, engine));
        plugin.onAttachedToActivity(() -> host);
        engine.factories.get("CameraScannerView").create(host, 1, null);

        surfaceCreated(host.findViewById(R.id.framelayout_preview));
        // The failure reaches Dart as one onError message carrying the camera source's error text,
        // and no onCameraReady is sent.
        assertEquals(List.of("Could not start camera source.: Could not find requested camera."), engine.sent("onError"));
        assertTrue(engine.sent("onCameraReady").isEmpty());
    }

    /** The device's default network: its transport, with internet. */
    private static void network(ConnectivityManager cm, int transport) {
        // The new capabilities get the given transport plus INTERNET and are set on the current
        // active network.
        android.net.NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void connectivityCheckAnswersTheNetworkTypeAndTheStreamFollowsTheChanges() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityWrapper connectivity = new ConnectivityWrapper(cm);
        Engine engine = new Engine();
        // Setting the handler on a MethodChannel over the engine puts it into handlers under
        // "connectivity".
        new MethodChannel(engine, "connectivity").setMethodCallHandler(new ConnectivityMethodHandler(connectivity));

        network(cm, android.net.NetworkCapabilities.TRANSPORT_WIFI);
        // With a Wi-Fi network, check replies "wifi"; wifiName gets a null envelope, so it is not
        // implemented.
        assertEquals(List.of(true, "wifi"), engine.call("connectivity", "check", null));
        assertNull(engine.call("connectivity", "wifiName", null));

        NetworkStateStreamHandler stream = new NetworkStateStreamHandler(app, connectivity);
        List<Object> events = new ArrayList<>();
        // Every event the stream emits is added to events.
        stream.onListen(null, events::add);
        network(cm, android.net.NetworkCapabilities.TRANSPORT_CELLULAR);
        // The network is switched to cellular and the legacy CONNECTIVITY_ACTION broadcast is
        // delivered by hand; the stream answers it with "mobile".
        stream.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each registered network callback, copied before the loop, gets onLost for the active
        // network, which makes the stream emit "none".
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) cb.onLost(cm.getActiveNetwork());
        // Idling the main looper delivers any event still posted there before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("mobile", "none"), events.subList(0, 2));

        stream.onCancel(null);
        // Cancelling the stream unregisters every network callback it had registered.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void scannerActivityShowsTheFragmentWithItsOptions() {
        ScanOptions options = new ScanOptions();
        options.previewWidth = 1;
        options.closeLabel = "Concluir";
        // The options travel in the intent under the "OPTIONS" extra, which the activity passes on
        // to its fragment.
        Intent intent = new Intent(app, CsCameraScannerActivity.class).putExtra("OPTIONS", options);
        CsCameraScannerActivity activity = Robolectric.buildActivity(CsCameraScannerActivity.class, intent).setup().get();
        CsCameraScannerFragment fragment = activity.fragment;
        assertTrue(fragment.getView().isShown());
        assertEquals(options.closeLabel, fragment.options.closeLabel);
        // After setup the fragment's camera manager has started the camera, and its torch flag is
        // on.
        assertTrue(fragment.cameraManager.isCameraStarted());
        assertTrue(fragment.cameraManager.useTorch);
    }
}
