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

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /**
     * Ana's receipts. The programme home here is set (TIPO_FIDELIDADE) to the partners' receipts, so its "Últimas notas"
     * goes there; the app's own list is opened with the intent the other branch of onClickUltimasNotas builds.
     */
    static Activity receipts() throws Exception {
        Activity a = LoyaltyTest.programme("ana@exemplo.com.br", "segredo3");
        a = AppDriver.runUntil(a, x -> ((ProgramaDeFidelidadeActivity) x).readerKey != null, 10000);
        Intent list = new Intent(a, ListarNotasActivity.class).putExtra("chave_leitor_mobile", ((ProgramaDeFidelidadeActivity) a).readerKey);
        return AppDriver.runUntil(AppDriver.open(list), x -> x.findViewById(R.id.gridview) != null, 10000);
    }

    static JSONArray sent() throws Exception {
        return AppDriver.server().data().getJSONArray("recibos");
    }

    @Test
    public void myReceiptsListAndOpenOne() throws Exception {
        Activity a = receipts();
        LoyaltyTest.print(a);
        List<String> shown = AppDriver.visibleText(a);
        assertTrue(shown.toString(), shown.containsAll(List.of("Aprovada", "aprovada em 20/11/2026", "Enviada em 20/11/2026", "foto ilegível", "reprovada em 06/12/2026")));
        GridView grid = a.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        a = AppDriver.runUntil(a, x -> x instanceof NotaActivity && AppDriver.visibleText(x).contains("Café da Ilha"), 10000);
        LoyaltyTest.print(a);
        assertTrue(AppDriver.visibleText(a).containsAll(List.of("Café da Ilha", "R$ 120.50", "000005521")));
    }

    static String today() {
        return java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void aPhotographedReceiptIsUploadedAndWaitsForReview() throws Exception {
        Activity a = receipts();
        AppDriver.click(a, "Nova nota");
        a = AppDriver.runUntil(a, x -> x instanceof TipoEnvioNotasActivity, 10000);
        AppDriver.OUTSIDE.clear();
        AppDriver.click(a, "Fotografar a nota");
        a = AppDriver.runUntil(a, x -> !AppDriver.OUTSIDE.isEmpty(), 5000);
        Intent camera = AppDriver.OUTSIDE.get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the photo where it was asked to and answers RESULT_OK
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.WHITE);
        try (OutputStream out = a.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        a = AppDriver.waitForText(a, "Nota enviada com sucesso.", 10000);
        int before = sent().length();
        AppDriver.click(a, "OK");
        a = AppDriver.runUntil(a, x -> x instanceof ListarNotasActivity && AppDriver.visibleText(x).contains("Em análise"), 10000);
        LoyaltyTest.print(a);
        assertTrue(AppDriver.visibleText(a).contains("Enviada em " + today()));
        JSONObject last = sent().getJSONObject(before - 1);
        assertEquals(false, last.getBoolean("aprovada"));
        try (java.io.InputStream in = new java.net.URL(br.com.ralratro.mobitsplaza.RalratroPlazaApplication.getBaseUrl() + last.getString("imagem")).openStream()) {
            assertEquals(600, android.graphics.BitmapFactory.decodeStream(in).getWidth());
        }
    }
}
