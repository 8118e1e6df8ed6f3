/*
 * Turns the framework's open result, delivered through a dynamic proxy, into user feedback. The
 * error dialog is non-cancelable, so the user must press OK, and that press closes the activity
 * only when fromWps was true. Every invoke returns null, whatever method was called.
 */
package app.payment;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Open-result proxy used with ParkingFramework. onSuccess only logs. onError, while the activity
 * is alive, reports erro_abrir_framework, with OK handled by FinishOnClickListener given fromWps.
 */
public final class WpsOpenCallback implements InvocationHandler {
    public final ParkingFramework handler;

    public final Activity activity;

    public final boolean fromWps;

    public Object invoke(Object proxy, Method method, Object[] args) {
        Activity activity = this.activity;
        // Read once per call and passed to FinishOnClickListener as its finish flag.
        boolean finish = fromWps;

        if (method.getName().equals("onSuccess")) {
            Log.e("teste", "onSuccess");
        }

        if (method.getName().equals("onError")) {
            Log.e("teste", "onError");

            // For a finishing activity, the error is only logged and no dialog is built.
            if (!activity.isFinishing()) {
                AlertDialog.Builder erroAbrirFramework = new AlertDialog.Builder(activity);
                erroAbrirFramework.setTitle(R.string.erro_abrir_framework);
                erroAbrirFramework.setMessage(R.string.erro_abrir_framework_descricao);
                erroAbrirFramework.setPositiveButton(android.R.string.ok, new FinishOnClickListener(activity, finish));
                erroAbrirFramework.setCancelable(false);
                erroAbrirFramework.show();
            }
        }

        return null;
    }

    public WpsOpenCallback(final Activity activity, final ParkingFramework handler, final boolean fromWps) {
        this.handler = handler;
        this.activity = activity;
        this.fromWps = fromWps;
    }
}
