/*
 * Robolectric tests of the QR code reader. deviceCamera fakes a permitted back camera and restarts
 * CameraX, and qrScreen opens the QR screen on top of that. scan presses "Capturar", waits for the
 * reader, feeds a barcode built by qrCode into the analyzer's listener, and waits to be back on
 * the QR screen. Each test then checks the text shown and the Intent the QR screen sent out
 * through AppDriver.OUTSIDE. scan returns the QR screen, so one test can chain several scans.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Size;
import android.view.View;

import app.barcode.detect.Detection;

import br.com.ralratro.mobitsplaza.BarcodeActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The QR code reader (A05) from the app's start: "QR code" → "Capturar" → the reader, which hands the code back to the
 * QR code screen, which acts on it by its kind. CameraX and ML Kit are the device's part: the run hands the code that
 * ML Kit finds in a frame to the reader's analyzer callback.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    /**
     * The server is shared by the class and stopped once after its last test.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** What ML Kit's scanner returns for a QR code of the kind holding the text, found in the frame at the box. */
    static Barcode qrCode(int valueType, String text, Rect box) {
        // A dynamic proxy implements BarcodeSource, answering each method by name. Other int
        // methods get 0 because a proxy handler returning null for a primitive return type throws
        // NullPointerException; the remaining methods get null.
        return new Barcode((BarcodeSource) Proxy.newProxyInstance(QrCodeTest.class.getClassLoader(), new Class<?>[] {BarcodeSource.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getFormat": return Barcode.FORMAT_QR_CODE;
                case "getValueType": return valueType;
                case "getBoundingBox": return box;
                case "getRawValue": case "getDisplayValue": return text;
                default: return m.getReturnType() == int.class ? 0 : null;
            }
        }));
    }

    /** Presses "Capturar" and scans the code: the camera's frames are 1280×720, the code lies inside the reader's guide. */
    static Activity scan(Activity a, int valueType, String text) throws Exception {
        AppDriver.click(a, "Capturar");
        // The wait also needs the reader's scanner field, which is set only after the reader has
        // started its camera.
        BarcodeActivity reader = (BarcodeActivity) AppDriver.runUntil(a, x -> x instanceof BarcodeActivity && ((BarcodeActivity) x).scanner != null, 10000);
        // Pins the frame size so the preview-to-frame conversion below matches what the analyzer
        // assumes.
        reader.scanner.previewSize = new Size(1280, 720);
        View guide = reader.findViewById(R.id.delimitador), preview = reader.findViewById(R.id.preview);
        // With the sensor at 90 degrees, the frame's 1280 side runs along the preview's height;
        // both values are preview pixels per frame pixel.
        float vertical = preview.getHeight() / 1280f, horizontal = preview.getWidth() / 720f;
        // The box is the guide inset by 10 px, converted to frame pixels. Rounding up the left and
        // top and truncating the right and bottom keeps it inside. For example, a 360 px wide
        // preview gives 0.5, so a guide left edge at 100 becomes ceil(110 / 0.5) = 220.
        Rect box = new Rect((int) Math.ceil((guide.getLeft() + 10) / horizontal), (int) Math.ceil((guide.getTop() + 10) / vertical),
                (int) ((guide.getRight() - 10) / horizontal), (int) ((guide.getBottom() - 10) / vertical));
        // Calls the listener directly with one detection, the same path a real analysed frame
        // takes.
        reader.scanner.camera.analyzer.listener.onBarcodesDetected(List.of(new Detection(qrCode(valueType, text, box))));
        // The reader hands the code back and closes, so the wait ends on the QR screen.
        return AppDriver.runUntil(reader, x -> x instanceof QRCodeActivity, 10000);
    }

    /** The device's part: a phone with a back camera (as the camera service describes it) whose use the user allowed. */
    static void deviceCamera() throws Exception {
        // Builds the characteristics the camera service reports: back-facing, sensor at 90
        // degrees, full hardware level.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(back);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        Size frame = new Size(1280, 720);
        // The stream map offers 1280×720 for YUV and two other output formats, so CameraX can
        // match its preview and analysis to that size.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, frame).addOutputSize(0x21, frame).addOutputSize(0x22, frame).build());
        Application app = RuntimeEnvironment.getApplication();
        ShadowCameraManager cameras = Shadow.extract(app.getSystemService(CameraManager.class));
        // Registers the camera under id "0"; then the camera features and the permission are
        // granted so the reader starts without a prompt.
        cameras.addCamera("0", back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A device's camera is there from boot; CameraX keeps what it found at its first start in this test process: restart it.
        com.google.common.util.concurrent.ListenableFuture<androidx.camera.lifecycle.ProcessCameraProvider> provider = androidx.camera.lifecycle.ProcessCameraProvider.getInstance(app);
        while (!provider.isDone()) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        // Shutting down needs the provider first. Each loop advances the paused main looper 10 ms
        // at a time until its future completes.
        com.google.common.util.concurrent.ListenableFuture<Void> down = provider.get().shutdownAsync();
        while (!down.isDone()) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
    }

    static Activity qrScreen() throws Exception {
        // The camera must exist before the QR screen opens, since the reader reads the device's
        // cameras when it starts.
        deviceCamera();
        Activity a = StoresTest.menu(StoresTest.home(), "QR code");
        return AppDriver.runUntil(a, x -> x instanceof QRCodeActivity, 10000);
    }

    @Test
    public void aScannedLinkIsShownAndOpensTheBrowser() throws Exception {
        Activity a = scan(qrScreen(), Barcode.TYPE_URL, "www.example.com/promocao.pdf");
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("www.example.com/promocao.pdf"));
        Intent view = StoresTest.outside(a, "www.example.com/promocao.pdf", Intent.ACTION_VIEW);
        // The link is not opened as scanned; it goes through a document viewer URL that carries
        // the scanned text as its url parameter.
        assertEquals("http://docs.google.com/gview?embedded=true&url=www.example.com/promocao.pdf", view.getDataString());
    }

    @Test
    public void aScannedPhoneMailSmsOrTextOpensItsAppOrIsShown() throws Exception {
        Activity a = scan(qrScreen(), Barcode.TYPE_PHONE, "tel:(48) 3333-4444");
        // Only the number's digits are kept for the dialer: "(48) 3333-4444" becomes tel:33334444.
        assertEquals("tel:33334444", StoresTest.outside(a, "(48) 3333-4444", Intent.ACTION_DIAL).getDataString());

        a = scan(a, Barcode.TYPE_EMAIL, "mailto:contato@exemplo.com.br");
        // Email goes through a chooser that wraps an ACTION_SEND with the address in EXTRA_EMAIL.
        Intent mail = StoresTest.outside(a, "contato@exemplo.com.br", Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(List.of("contato@exemplo.com.br"), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        a = scan(a, Barcode.TYPE_SMS, "SMSTO:+5548999990000:Oi");
        Intent sms = StoresTest.outside(a, "SMSTO:+5548999990000:Oi", Intent.ACTION_SENDTO);
        assertEquals("sms", sms.getData().getScheme());
        assertTrue(sms.getDataString(), sms.getDataString().contains("+5548999990000"));

        // Plain text starting with a lowercase "smsto:" is still recognised and becomes an sms:
        // URI without the message.
        a = scan(a, Barcode.TYPE_TEXT, "smsto:+5548999990000:Oi");
        assertEquals("sms:+5548999990000", StoresTest.outside(a, "+5548999990000", Intent.ACTION_SENDTO).getDataString());

        // Counts the Intents sent so far, so the last check shows plain text opens nothing.
        int opened = AppDriver.OUTSIDE.size();
        a = scan(a, Barcode.TYPE_TEXT, "Bem-vindo ao Shopping da Ilha");
        assertEquals("Bem-vindo ao Shopping da Ilha", ((android.widget.TextView) a.findViewById(R.id.qrcode_default_result)).getText().toString());
        // Plain text appears in the default result view while the other result view stays hidden.
        assertTrue(AppDriver.visibleText(a).toString(), a.findViewById(R.id.qrcode_result).getVisibility() != View.VISIBLE);
        assertEquals(opened, AppDriver.OUTSIDE.size());
    }
}
