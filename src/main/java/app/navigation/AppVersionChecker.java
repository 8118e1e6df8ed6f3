/*
 * Decides when to ask the user for a rating and records failures that hold the prompt back.
 * showRatingDialog compares the installed version from getCurrentVersion with the version last
 * prompted for. Both that version and the error timestamp live in the shared_pref_prefix
 * preferences. saveErrorTime and registerErrorFromFragment write the timestamp, which blocks
 * prompting for the rest of that day.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import android.os.Bundle;

import app.ui3.BaseActivity;
import app.ui3.SwitchDialogListener;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.Date;

public final class AppVersionChecker {

    /**
     * Returns the package versionName when it starts with "digits.digits", so "3.12.1" passes
     * unchanged, while "beta" or an unknown package yields "0.0". Callers rely on this to split
     * out two numeric parts.
     */
    public static String getCurrentVersion(Context context) {
        String str2;
        try {
            str2 = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("b", "getVersaoAtual: " + context.getPackageName() + " não é um pacote válido", e);
            str2 = "0.0";
        }
        if (str2.matches("[0-9]+\\.[0-9]+.*")) {
            return str2;
        }
        Log.w("b", "getVersaoAtual: versão atual não possui formatação correta");
        return "0.0";
    }

    public static void showRatingDialog(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.shared_pref_prefix), 0);
        // An error saved today skips the prompt entirely. The default 0 is never today, so a fresh
        // install is not blocked.
        if (!DateUtils.isToday(sharedPreferences.getLong("dataUltimoErro", 0L))) {
            String string = sharedPreferences.getString("ultimaVersaoRequisitada", "0.0");
            String str = "2147483647.2147483647";
            if (string == null) {
                Log.wtf("b", "getUltimaVersao: ultimaVersao é null");
                // This string is Integer.MAX_VALUE twice, so no installed version can compare
                // greater and the prompt is suppressed.
                string = "2147483647.2147483647";
            }
            if (string.matches("[0-9]+\\.[0-9]+.*")) {
                str = string;
            } else {
                Log.w("b", "getUltimaVersao: última versão salva não possui formatação correta");
            }
            String[] split = getCurrentVersion(activity).split("\\D+");
            String[] split2 = str.split("\\D+");

            // Only ask when the installed version is newer than the last requested one
            if (Integer.parseInt(split[0]) > Integer.parseInt(split2[0]) || (Integer.parseInt(split[0]) == Integer.parseInt(split2[0]) && Integer.parseInt(split[1]) > Integer.parseInt(split2[1]))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String string2 = activity.getString(R.string.avaliacao_titulo, new Object[]{activity.getString(R.string.nome_extenso_shopping)});
                builder.setTitle(string2);
                builder.setMessage(R.string.avaliacao_mensagem);
                builder.setPositiveButton(R.string.avaliacao_aceitar, new SwitchDialogListener(5, activity));
                builder.setNegativeButton(R.string.avaliacao_recusar, null);
                AlertDialog a = builder.create();
                a.setCanceledOnTouchOutside(false);
                // The dialog appears after a 2-second delay on this thread's looper, and only if
                // the activity is still alive then. The version is recorded as requested at that
                // moment, so a prompt skipped because the activity closed is tried again on a
                // later call.
                new Handler().postDelayed(() -> {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        sharedPreferences.edit().putString("ultimaVersaoRequisitada", getCurrentVersion(activity)).apply();
                        if (activity instanceof BaseActivity) {
                            Bundle bundle = new Bundle();
                            bundle.putString("categoria", activity.getString(R.string.ga_estacionamento));
                            ((BaseActivity) activity).analytics.logEvent("exibir_pedido_avaliacao", bundle);
                        }
                        a.show();
                    }
                }, 2000);
            }
        }
    }

    public static void saveErrorTime(Context context) {
        context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), 0).edit().putLong("dataUltimoErro", new Date().getTime()).apply();
    }

    public static void registerErrorFromFragment(Fragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            Log.w("b", "registrarErro: fragment não possui context");
        } else {
            saveErrorTime(context);
        }
    }
}
