package app.payment;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK handler for the expired-session prompt. It calls tratarSessaoExpirada on the Nepos handler's
 * activity, passing the activity stored here.
 */
public final class ReloginClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public void onClick(DialogInterface dialog, int which) {
        ConnectionCallback connectionCallback = this.handler;
        Activity activity = this.activity;
        connectionCallback.handler.activity.tratarSessaoExpirada(activity);
    }

    public final ConnectionCallback handler;

    public ReloginClickListener(final ConnectionCallback handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }
}
