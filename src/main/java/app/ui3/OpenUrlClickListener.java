package app.ui3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.event.ParcelableItem;

public final class OpenUrlClickListener implements View.OnClickListener {
    public final QRCodeActivity activity;
    public final ParcelableItem barcodeResult;
    public OpenUrlClickListener(QRCodeActivity activity, ParcelableItem barcodeResult) {
        this.activity = activity;
        this.barcodeResult = barcodeResult;
    }
    @Override
    public void onClick(View view) {
        QRCodeActivity qRCodeActivity = this.activity;
        Bundle bundle = new Bundle();
        bundle.putString("categoria", qRCodeActivity.truncateText(qRCodeActivity.getString(R.string.ga_qr_code)));
        bundle.putString("mini_browser", qRCodeActivity.truncateText(qRCodeActivity.getString(R.string.ga_sucesso_sim)));
        qRCodeActivity.analytics.logEvent("abrir_navegador", bundle);
        String content = this.barcodeResult.name;
        // PDF links are opened through the Google Docs viewer
        if (!content.toLowerCase().startsWith("http://docs.google.com/gview?embedded=true&url=")) {
            String lowerCase = content.toLowerCase();
            int lastIndexOf = lowerCase.lastIndexOf(46);
            // Only the text after the last occurrence of that character is compared with pdf; when
            // the character is missing or at index 0 the suffix is empty and nothing is wrapped.
            String substring = lastIndexOf > 0 ? lowerCase.substring(lastIndexOf + 1) : "";
            if (substring.equals("pdf")) {
                content = "http://docs.google.com/gview?embedded=true&url=" + content;
            }
        }
        if (content.toLowerCase().startsWith("www")) {
            content = "http://" + content;
        }
        if (!content.startsWith("http://")) {
            if (!content.startsWith("https://")) {
                content = "http://" + content;
            }
        }
        qRCodeActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(content)));
    }
}
