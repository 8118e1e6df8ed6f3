/*
 * Handles a choice from an invite list on LojaActivity. Item 0 sends the invite by email and any
 * other item by SMS. Both branches log an abrir_aplicativo analytics event with the store name and
 * the chosen app, then pass IntentHelper texts built from the store name and the shopping centre
 * name.
 */
package app.ui3;

import android.content.DialogInterface;
import android.os.Bundle;

import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class InviteShareClickListener implements DialogInterface.OnClickListener {
    public final LojaActivity activity;
    public InviteShareClickListener(LojaActivity lojaActivity) {
        this.activity = lojaActivity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // i is the picked position; 0 is email, and every other index falls through to the SMS
        // branch.
        if (i == 0) {
            LojaActivity lojaActivity = this.activity;
            Bundle bundle = new Bundle();
            bundle.putString("categoria", lojaActivity.truncateText(lojaActivity.getString(R.string.ga_loja)));
            bundle.putString("item_nome", lojaActivity.truncateText(lojaActivity.loja.name));
            bundle.putString("aplicativo", lojaActivity.truncateText(lojaActivity.getString(R.string.ga_email)));
            lojaActivity.analytics.logEvent("abrir_aplicativo", bundle);
            // The recipient is left empty; the subject fills the store and shopping names into
            // assunto_email_convite, while the body is a fixed string.
            lojaActivity.intentHelper.sendEmail("", lojaActivity.getString(R.string.assunto_email_convite, lojaActivity.loja.name, lojaActivity.getString(R.string.nome_extenso_shopping)), lojaActivity.getString(R.string.mensagem_email_convite));
            return;
        }
        LojaActivity lojaActivity2 = this.activity;
        Bundle bundle2 = new Bundle();
        bundle2.putString("categoria", lojaActivity2.truncateText(lojaActivity2.getString(R.string.ga_loja)));
        bundle2.putString("item_nome", lojaActivity2.truncateText(lojaActivity2.loja.name));
        bundle2.putString("aplicativo", lojaActivity2.truncateText(lojaActivity2.getString(R.string.ga_sms)));
        lojaActivity2.analytics.logEvent("abrir_aplicativo", bundle2);
        // The SMS text takes the same two format arguments as the email subject.
        lojaActivity2.intentHelper.sendSms(lojaActivity2.getString(R.string.mensagem_sms_convite, lojaActivity2.loja.name, lojaActivity2.getString(R.string.nome_extenso_shopping)));
    }
}
