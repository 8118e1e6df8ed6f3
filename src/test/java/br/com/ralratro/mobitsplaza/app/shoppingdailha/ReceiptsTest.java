/*
 * Drives the app under Robolectric from the loyalty programme's home to the receipt screens. It
 * checks each result on screen and in the fake mall server's data. programme() logs in and waits
 * for the reader key, and receipts() goes on from there to the list. sendByReader() walks the
 * QR-code path through the barcode reader and the invoice page, playing the camera's, ML Kit's and
 * the WebView's parts itself. Each sending test reads the length of the server's "recibos" array
 * and compares it after acting, so its checks do not depend on what earlier tests stored.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import br.com.ralratro.mobitsplaza.ListarNotasActivity;
import br.com.ralratro.mobitsplaza.NotaActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.TipoEnvioNotasActivity;

import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A member's receipts from the app's start: the list and a receipt's detail, sending one by photo and by the NF-e reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptsTest {

    /**
     * Runs once after all the class's tests, so the server is shut down only when no test of this
     * class still needs it.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** Ana's programme home, once its data (the reader key that the receipt screens carry) has loaded. */
    static Activity programme() throws Exception {
        Activity a = LoyaltyTest.programme("lucia@exemplo.com.br", "segredo3");
        // runUntil hands back the activity that the predicate accepts, and the last argument
        // bounds the wait. The cast assumes that the login lands on the programme home.
        return AppDriver.runUntil(a, x -> ((ProgramaDeFidelidadeActivity) x).readerKey != null, 10000);
    }

    /** Ana's receipts: the programme home's "Últimas notas". */
    static Activity receipts() throws Exception {
        Activity a = programme();
        AppDriver.click(a, "Últimas notas");
        // Waiting for the grid as well as the class means the returned screen already has the
        // gridview that myReceiptsListAndOpenOne reads.
        return AppDriver.runUntil(a, x -> x instanceof ListarNotasActivity && x.findViewById(R.id.gridview) != null, 10000);
    }

    /**
     * The receipts the fake server has stored so far. Tests compare its length before and after an
     * action to tell whether a receipt was recorded and where it sits.
     */
    static JSONArray sent() throws Exception {
        return AppDriver.server().data().getJSONArray("recibos");
    }

    @Test
    public void myReceiptsListAndOpenOne() throws Exception {
        Activity a = receipts();
        LoyaltyTest.print(a);
        List<String> shown = AppDriver.visibleText(a);
        // containsAll passes only if every one of these strings is on screen. The printed list in
        // the message shows what was there when it fails.
        assertTrue(shown.toString(), shown.containsAll(List.of("Aprovada", "aprovada em 20/11/2026", "Enviada em 20/11/2026", "foto ilegível", "reprovada em 06/12/2026")));
        GridView grid = a.findViewById(R.id.gridview);
        // Fires the grid's own item-click path for position 1, the second item, as a tap would.
        // getChildAt(1) needs that item to be laid out already.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        // The wait ends when the detail screen shows the store's name, so it waits for the
        // receipt's data to arrive and not merely for the activity to open.
        a = AppDriver.runUntil(a, x -> x instanceof NotaActivity && AppDriver.visibleText(x).contains("Café da Ilha"), 10000);
        LoyaltyTest.print(a);
        assertTrue(AppDriver.visibleText(a).containsAll(List.of("Café da Ilha", "R$ 120.50", "000005521")));
    }

    static String today() {
        // Formats the device's current date as day/month/year to match the list's "Enviada em"
        // label for a receipt sent during the test; for example, 5 March becomes 05/03 followed by
        // the year.
        return java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void aPhotographedReceiptIsUploadedAndWaitsForReview() throws Exception {
        Activity a = programme();
        AppDriver.click(a, "Nova nota");
        a = AppDriver.runUntil(a, x -> x instanceof TipoEnvioNotasActivity, 10000);
        // OUTSIDE collects the intents the app sends outside itself. Clearing it first makes index
        // 0 below the camera intent that this click starts.
        AppDriver.OUTSIDE.clear();
        AppDriver.click(a, "Fotografar a nota");
        a = AppDriver.runUntil(a, x -> !AppDriver.OUTSIDE.isEmpty(), 5000);
        Intent camera = AppDriver.OUTSIDE.get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the photo where it was asked to and answers RESULT_OK
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        // Fills the 600x800 bitmap with white before it is written. Its width, 600, is what the
        // stored image must decode back to at the end.
        new Canvas(photo).drawColor(Color.WHITE);
        // try-with-resources closes the stream before the result is delivered, so the whole JPEG
        // is written by the time the app reads it from the Uri it supplied.
        try (OutputStream out = a.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands the app RESULT_OK for the same intent, with no data. That result is how the app
        // learns that the capture finished.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        a = AppDriver.waitForText(a, "Nota enviada com sucesso.", 10000);
        // This count is taken after the success message, so the new receipt is already counted and
        // the newest sits at before - 1. For example, a length of 4 puts it at index 3.
        int before = sent().length();
        // Dismissing the success dialog returns to the programme home, where "Últimas notas" is
        // clicked again to reopen the list.
        AppDriver.click(a, "OK");
        a = AppDriver.runUntil(a, x -> x instanceof ProgramaDeFidelidadeActivity, 10000);
        AppDriver.click(a, "Últimas notas");
        // The "Em análise" status marks the photographed receipt as waiting for review in the
        // refreshed list.
        a = AppDriver.runUntil(a, x -> x instanceof ListarNotasActivity && AppDriver.visibleText(x).contains("Em análise"), 10000);
        LoyaltyTest.print(a);
        assertTrue(AppDriver.visibleText(a).contains("Enviada em " + today()));
        JSONObject last = sent().getJSONObject(before - 1);
        // A photographed receipt is stored unapproved, which matches the "Em análise" status that
        // the list shows.
        assertEquals(false, last.getBoolean("aprovada"));
        // Fetches the stored image over HTTP by appending its relative path in "imagem" to the
        // app's base URL.
        try (java.io.InputStream in = new java.net.URL(br.com.ralratro.mobitsplaza.RalratroPlazaApplication.getBaseUrl() + last.getString("imagem")).openStream()) {
            byte[] stored = in.readAllBytes();
            // the upload's part ends with the JPEG's end marker, with no stray line break after it
            assertEquals((byte) 0xD9, stored[stored.length - 1]);
            // Decoding the bytes back to a bitmap 600 wide shows that the whole photo survived the
            // upload, not only its last byte.
            assertEquals(600, android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        }
    }

    /** What ML Kit's scanner returns for a QR code holding the text, found in the frame at the box. */
    static com.google.mlkit.vision.barcode.common.Barcode qrCode(String text, android.graphics.Rect box) {
        // A dynamic proxy implements ML Kit's internal BarcodeSource. It answers five getters by
        // method name, and every other method gets null.
        Object source = java.lang.reflect.Proxy.newProxyInstance(ReceiptsTest.class.getClassLoader(),
                new Class<?>[] {com.google.mlkit.vision.barcode.common.internal.BarcodeSource.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getFormat": return com.google.mlkit.vision.barcode.common.Barcode.FORMAT_QR_CODE;
                        case "getValueType": return com.google.mlkit.vision.barcode.common.Barcode.TYPE_URL;
                        case "getBoundingBox": return box;
                        case "getRawValue": case "getDisplayValue": return text;
                        default: return null;
                    }
                });
        // Wraps the proxy in the public Barcode type, which is the type that a Detection and the
        // reader's listener take.
        return new com.google.mlkit.vision.barcode.common.Barcode((com.google.mlkit.vision.barcode.common.internal.BarcodeSource) source);
    }

    /**
     * The camera's part: Robolectric has no camera (the reader says so), so the frames' size is what the camera reports
     * and the QR code is what ML Kit finds in a frame, placed inside the reader's frame guide.
     */
    static void scan(br.com.ralratro.mbleitornf.MBLBarcodeActivity reader, String text) {
        // The frame size given to the scanner. The box below is computed in this frame's
        // coordinates.
        android.util.Size frame = new android.util.Size(1280, 720);
        android.view.View guide = reader.findViewById(R.id.delimitador), preview = reader.findViewById(R.id.preview);
        // Scale factors from frame pixels to preview pixels. The frame's 1280 side is set against
        // the preview's height and its 720 side against the width, so the frame is treated as
        // turned upright. For example, a preview 1440 tall gives vertical = 1.125.
        float vertical = preview.getHeight() / 1280f, horizontal = preview.getWidth() / 720f;
        // Shrinks the guide by 10 preview pixels on each side and maps it into frame coordinates.
        // Left and top round up while right and bottom truncate, which keeps the box within the
        // guide. For example, a guide left of 100 with horizontal 1.5 gives ceil(110 / 1.5) = 74.
        android.graphics.Rect box = new android.graphics.Rect((int) Math.ceil((guide.getLeft() + 10) / horizontal), (int) Math.ceil((guide.getTop() + 10) / vertical),
                (int) ((guide.getRight() - 10) / horizontal), (int) ((guide.getBottom() - 10) / vertical));
        List<app.barcode.detect.Detection> found = List.of(new app.barcode.detect.Detection(qrCode(text, box)));
        // Starts the scanner with the reader's own format if the reader has not started one yet,
        // so the fields set next exist.
        if (reader.scanner == null) reader.startScanner(reader.barcodeFormat);
        // Gives the scanner the frame size that the box was computed for, before the detection is
        // delivered.
        reader.scanner.previewSize = frame;
        // Calls the analyzer's listener directly on this thread, with the list that a frame's
        // analysis would produce.
        reader.scanner.camera.analyzer.listener.onBarcodesDetected(found);
    }

    /**
     * From "my receipts": "Nova nota", "Ler o QR Code da nota", the NFC-e's QR code scanned, its SEFAZ page shown and
     * confirmed; returns the send screen once the reader has handed the address back.
     */
    static Activity sendByReader(Activity a, JSONObject nfce) throws Exception {
        // The QR text is the fake server's NFC-e query URL, carrying the receipt's access key at
        // the start of the p parameter and then fixed fields.
        String qr = br.com.ralratro.mobitsplaza.RalratroPlazaApplication.getBaseUrl() + "/sefaz/nfce/consulta?p=" + nfce.getString("chave") + "|2|1|1|5F2A9C";
        AppDriver.click(a, "Nova nota");
        a = AppDriver.runUntil(a, x -> x instanceof TipoEnvioNotasActivity, 10000);
        AppDriver.click(a, "Ler o QR Code da nota");
        a = AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.mbleitornf.MBLBarcodeActivity, 10000);
        scan((br.com.ralratro.mbleitornf.MBLBarcodeActivity) a, qr);
        // The reader's scan hands over to the screen that shows the invoice page for confirmation.
        a = AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.mbleitornf.MBLExibirNotaActivity, 10000);
        // the WebView's part: it loads the SEFAZ page, and on "Confirmar nota" runs the script that returns the page's HTML
        android.webkit.WebView web = a.findViewById(R.id.webview_nota);
        // Robolectric's WebView only records the URL it is asked to load, so the page is fetched
        // through the test's own HTTP helper instead.
        String page = LoyaltyTest.get(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains(nfce.getString("emitente")));
        AppDriver.click(a, "Confirmar nota");
        // Cuts out the HTML between the body tags; 6 is the length of "<body>". This assumes that
        // both tags appear literally in the page.
        String body = page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"));
        // Feeds the body to the callback that the click's evaluateJavascript registered,
        // JSON-quoted the way a WebView returns a script's string result. It must come after the
        // click, because there is no callback before it.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(body));
        // The send screen returns once the reader has handed the address back.
        return AppDriver.runUntil(a, x -> x instanceof TipoEnvioNotasActivity, 10000);
    }

    /** The shown dialog whose message is the text, if any. */
    static androidx.appcompat.app.AlertDialog shown(String message) {
        // Looks through every dialog that Robolectric recorded as shown, because the wanted one
        // may sit under a newer dialog.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.widget.TextView m = d.findViewById(android.R.id.message);
            // contentEquals compares the text whatever CharSequence type the TextView holds.
            // Dialogs no longer showing are skipped.
            if (d.isShowing() && d instanceof androidx.appcompat.app.AlertDialog && m != null && message.contentEquals(m.getText()))
                return (androidx.appcompat.app.AlertDialog) d;
        }
        // null when no showing dialog matches. The tests poll until the result is non-null.
        return null;
    }

    @Test
    public void theNfeReaderReadsTheQrCodeAndTheReceiptIsSent() throws Exception {
        // Takes the second stored NFC-e. The duplicate test uses the first one, which the server
        // refuses as already sent.
        JSONObject nfce = AppDriver.server().data().getJSONArray("nfce").getJSONObject(1);
        int before = sent().length();
        // The count is taken before the send this time. The wait is for the success dialog object,
        // which is then used to press its positive button.
        Activity a = AppDriver.runUntil(sendByReader(receipts(), nfce), x -> shown("Nota enviada com sucesso.") != null, 20000);
        // the reader, resumed for a moment before it closes, shows its no-camera notice again over the send screen's dialog
        shown("Nota enviada com sucesso.").getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The list must now show a receipt sent today.
        a = AppDriver.runUntil(a, x -> x instanceof ListarNotasActivity && AppDriver.visibleText(x).contains("Enviada em " + today()), 10000);
        LoyaltyTest.print(a);
        // The server's "mbl_processadas" array holds exactly one entry after this send.
        assertEquals(1, AppDriver.server().data().getJSONArray("mbl_processadas").length());
        assertEquals(before + 1, sent().length());
        // Because before was counted ahead of the send, the new receipt sits at index before.
        JSONObject last = sent().getJSONObject(before);
        assertEquals(nfce.getString("chave"), last.getString("chave_acesso"));
        // A receipt sent through the reader is stored approved, unlike a photographed one.
        assertTrue(last.getBoolean("aprovada"));
        JSONArray statement = AppDriver.server().data().getJSONArray("extrato_fidelidade");
        // The statement's newest entry must carry exactly 153 points; the delta of 0 allows no
        // rounding difference.
        assertEquals(153.0, statement.getJSONObject(statement.length() - 1).getDouble("pontos"), 0);
    }

    @Test
    public void aReceiptAlreadySentIsRefusedWithTheServersMessage() throws Exception {
        int before = sent().length();
        JSONObject nfce = AppDriver.server().data().getJSONArray("nfce").getJSONObject(0);
        // The wait ends when the server's refusal message is on screen.
        Activity a = AppDriver.waitForText(sendByReader(receipts(), nfce), "Esta nota fiscal já foi enviada.", 20000);
        LoyaltyTest.print(a);
        assertTrue(AppDriver.visibleText(a).contains("Esta nota fiscal já foi enviada."));
        // An unchanged count shows that the refused receipt was not stored.
        assertEquals(before, sent().length());
    }

    @Test
    public void leavingTheReaderWithBackReturnsToTheSendScreenAndSendsNothing() throws Exception {
        int before = sent().length();
        Activity a = receipts();
        AppDriver.click(a, "Nova nota");
        // Keeps the send screen so the test can later check that this same instance comes back.
        Activity send = AppDriver.runUntil(a, x -> x instanceof TipoEnvioNotasActivity, 10000);
        AppDriver.click(send, "Ler o QR Code da nota");
        a = AppDriver.runUntil(send, x -> x instanceof br.com.ralratro.mbleitornf.MBLBarcodeActivity, 10000);
        a.onBackPressed();
        // x == send requires the very same send activity to return to the front, not a new
        // instance.
        a = AppDriver.runUntil(a, x -> x == send, 5000);
        // The app registry's callback is still the send screen's barcode callback after the reader
        // is left by back.
        assertTrue(core.AppRegistry.get(a).callback instanceof TipoEnvioNotasActivity.BarcodeUrlCallback);
        assertTrue(a == send && !send.isFinishing());
        assertEquals(before, sent().length());
    }
}
