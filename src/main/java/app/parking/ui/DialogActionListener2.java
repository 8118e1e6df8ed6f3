/*
 * Single dialog click handler shared by several screens and chosen by kind: 0 cancels a
 * security-code dialog, 1 handles an expired session on the parking statement, 2 and 4 close the
 * dialog and finish a movie or coupon screen, 3 registers the push token and moves on from the
 * splash screen, 5 delegates to the loyalty pre-registration handler, 6 closes either the activity
 * or the dialog, and any other kind opens the app's system settings page.
 */
package app.parking.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import br.com.ralratro.frameworkestacionamento.CodigoSegurancaDialog;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ExtratoEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipadoFidelidade;

import app.ui3.BaseActivity;


public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick and also fixes which class the target must be.
     */
    public final int kind;
    public final Object target;
    public DialogActionListener2(int kind, Object obj) { this.kind = kind; this.target = obj; }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Each branch casts target to its own type, so a kind paired with a target of another
        // class throws ClassCastException on click.
        switch (kind) {
            case 0: {
                CodigoSegurancaDialog codigoSegurancaDialog = (CodigoSegurancaDialog) target;
                // Cancels through the dialog fragment's own dialog rather than the DialogInterface
                // passed in.
                codigoSegurancaDialog.getDialog().cancel();
                return;
            }
            case 1: {
                ExtratoEstacionamentoActivity extratoActivity = (ExtratoEstacionamentoActivity) target;
                // The activity is passed as the argument to its own expired-session handler.
                extratoActivity.tratarSessaoExpirada(extratoActivity);
                return;
            }
            case 2: {
                FilmeActivity filmeActivity = (FilmeActivity) target;
                dialog.cancel();
                filmeActivity.finish();
                return;
            }
            case 3: {
                SplashActivity splashActivity = (SplashActivity) target;
                // The push token is registered before the main screen is opened.
                splashActivity.registerPushToken();
                splashActivity.proceedToMainScreen();
                return;
            }
            case 4: {
                VerCupomActivity verCupomActivity = (VerCupomActivity) target;
                dialog.dismiss();
                verCupomActivity.finish();
                return;
            }
            case 5: {
                // The static handler receives the target, the dialog and the button index
                // unchanged.
                IntegradorCadastroAntecipadoFidelidade.onSessaoExpiradaClick((IntegradorCadastroAntecipadoFidelidade) this.target, dialog, which);
                return;
            }
            case 6: {
                BaseActivity baseActivity = (BaseActivity) target;
                // Only a parking activity is finished; on any other BaseActivity just the dialog
                // closes and the screen stays.
                if (baseActivity instanceof EstacionamentoActivity) {
                    baseActivity.finish();
                } else {
                    dialog.dismiss();
                }
                return;
            }
            // Every kind outside 0 to 6 reaches this branch, and a null target is skipped without
            // error.
            default: {
                Activity activity = (Activity) target;
                if (activity != null) {
                    // Opens the system settings page of this app
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    // The new task flag is set because the intent is started from the activity
                    // context handed in, and the other two flags keep the settings page out of the
                    // back stack and the recents list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    activity.startActivity(intent);
                }
                return;
            }
        }
    }

}
