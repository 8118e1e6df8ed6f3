/*
 * Handles a dialog button press for nine target types, choosing the action by the kind value set
 * at construction and casting the Object target to the matching screen type. Depending on the
 * kind, it retries a ticket query, forwards the press with its dialog and button index to a static
 * handler, opens the WebView app settings, handles an expired session, closes a screen, or
 * registers the push token and moves past the splash screen. Any kind above 7 falls to the
 * default.
 */
package app.parking.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.ui3.BaseActivity;
import app.ui3.NeposLinkActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.YoutubeVideoPlayer;
import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipadoPromocao;

public final class ClickDispatcher implements DialogInterface.OnClickListener {

    public final int kind;

    public final Object target;


    public ClickDispatcher(final int i, final Object obj) {
        this.kind = i;
        this.target = obj;
    }


    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        // kind selects which screen's dialog button is handled
        switch (this.kind) {
            case 0:
                TicketFragment ticketFragment = (TicketFragment) this.target;
                // The dialog is not dismissed here; the press only re-runs the ticket query with
                // true as the argument.
                ticketFragment.consultarTicket(true);
                return;
            case 1:
                EstacionamentoNEPOSFragment.onFinalizarOk((EstacionamentoNEPOSFragment) this.target, dialogInterface, i);
                return;
            case 2:
                FilmeActivity filmeActivity = (FilmeActivity) this.target;
                // The dialog is dismissed before the settings activity starts.
                dialogInterface.dismiss();
                // Opens the system app settings page of the WebView package
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", "com.google.android.webview", null));
                filmeActivity.startActivity(intent);
                return;
            case 3:
                NeposLinkActivity neposLinkActivity = (NeposLinkActivity) this.target;
                neposLinkActivity.tratarSessaoExpirada(null);
                return;
            case 4:
                PromocaoActivity promocaoActivity = (PromocaoActivity) this.target;
                // This uses cancel rather than dismiss, so any cancel listener set on the dialog
                // runs before the activity finishes.
                dialogInterface.cancel();
                promocaoActivity.finish();
                return;
            case 5:
                SplashActivity splashActivity = (SplashActivity) this.target;
                // The push token registration is started before proceedToMainScreen is called.
                splashActivity.registerPushToken();
                splashActivity.proceedToMainScreen();
                return;
            case 6:
                YoutubeVideoPlayer youtubeVideoPlayer = (YoutubeVideoPlayer) this.target;
                dialogInterface.cancel();
                youtubeVideoPlayer.finish();
                return;
            case 7:
                IntegradorCadastroAntecipadoPromocao.onSessaoExpiradaClick((IntegradorCadastroAntecipadoPromocao) this.target, dialogInterface, i);
                return;
            default:
                BaseActivity baseActivity = (BaseActivity) this.target;
                // Only the parking activity is finished, and that branch does not dismiss the
                // dialog; any other BaseActivity keeps running and only loses the dialog.
                if (baseActivity instanceof EstacionamentoActivity) {
                    baseActivity.finish();
                    return;
                } else {
                    dialogInterface.dismiss();
                    return;
                }
        }
    }

}
