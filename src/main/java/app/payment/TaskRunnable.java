/*
 * Runnable that performs one of three deferred jobs, chosen by taskType, reading its inputs from
 * three untyped Object fields. Type 0 shows the expired-session dialog, whose OK goes to
 * ReloginClickListener. Type 1 records the current version as last requested, logs an analytics
 * event and shows a rating dialog. Any other type stores a JSONObject obtained from t_2.a in a
 * gatekeeper preferences file and then sets t_2.b to false. The field roles differ by type, so
 * callers must use the matching constructor.
 */
package app.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.ui3.BaseActivity;

import app.navigation.AppVersionChecker;

import j6.t_2;

import org.json.JSONObject;

public final class TaskRunnable implements java.lang.Runnable {
    public final int taskType;
    public final Object first;
    public final Object second;
    public final Object third;

    public void run() {
        switch (this.taskType) {
            case 0: {
                ConnectionCallback callback = (ConnectionCallback) this.second;
                Context context = (Context) this.third;
                Activity activity = (Activity) this.first;

                AlertDialog.Builder erroSessaoExpirada = new AlertDialog.Builder(context);
                erroSessaoExpirada.setTitle(R.string.erro);
                erroSessaoExpirada.setMessage(R.string.erro_sessao_expirada);
                erroSessaoExpirada.setPositiveButton(R.string.ok, new ReloginClickListener(callback, activity));
                erroSessaoExpirada.setCancelable(false);
                erroSessaoExpirada.show();
                break;
            }
            case 1: {
                Activity activity2 = (Activity) this.first;
                SharedPreferences sharedPreferences = (SharedPreferences) this.second;
                Dialog dialog = (Dialog) this.third;

                // Nothing is recorded or shown when the activity is finishing or destroyed, so the
                // saved version changes only when the dialog is actually displayed.
                if (!activity2.isFinishing() && !activity2.isDestroyed()) {
                    String version = AppVersionChecker.getCurrentVersion(activity2);
                    sharedPreferences.edit().putString("ultimaVersaoRequisitada", version).apply();

                    if (activity2 instanceof BaseActivity) {
                        BaseActivity baseActivity = (BaseActivity) activity2;

                        Bundle bundle = new Bundle();
                        bundle.putString("categoria", baseActivity.getString(R.string.ga_estacionamento));
                        baseActivity.analytics.logEvent("exibir_pedido_avaliacao", bundle);
                    }

                    dialog.show();
                }
                break;
            }
            default: {
                String applicationId = (String) this.second;
                Context context = (Context) this.third;
                String gateKeepersKey = (String) this.first;

                t_2 t = t_2.a;
                JSONObject jSONObject = null;
                jSONObject = t.a();

                // An empty object is neither applied nor stored, and t_2.e keeps its old time. The
                // two calls after this block run either way.
                if (jSONObject.length() != 0) {
                    t.d(applicationId, jSONObject);
                    context.getSharedPreferences("com.facebook.internal.preferences.APP_GATEKEEPERS", 0).edit().putString(gateKeepersKey, jSONObject.toString()).apply();
                    t_2.e = System.currentTimeMillis();
                }
                t.e();
                t_2.b.set(false);
                break;
            }
        }
    }

    /**
     * The arguments are rotated: the first lands in second, the Context in third, and the third in
     * first. For the default case that means (applicationId, context, key, type); for type 0 it
     * means (callback, context, activity, 0).
     */
    public TaskRunnable(final Object first, final Context second, final Object third, final int taskType) {
        this.taskType = taskType;
        this.second = first;
        this.third = second;
        this.first = third;
    }

    public TaskRunnable(final Activity activity, final SharedPreferences sharedPreferences, final AlertDialog dialog) {
        this.taskType = 1;
        this.first = activity;
        this.second = sharedPreferences;
        this.third = dialog;
    }
}
