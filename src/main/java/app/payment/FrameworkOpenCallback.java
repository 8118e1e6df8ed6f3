/*
 * Proxy handler for the parking framework's Callback, created by NeposPaymentHandler when it opens
 * the framework. onSuccess only logs. onError logs and, unless the activity is finishing, shows a
 * non-cancelable error dialog whose OK finishes the activity only when fromWps is true. Other
 * methods are ignored, and every call returns null.
 */
package app.payment;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class FrameworkOpenCallback implements InvocationHandler {
    public final Activity activity;

    public Object invoke(Object proxy, Method method, Object[] args) {
        Activity activity = this.activity;
        // fromWps is true when created from showFragment and false from onConnectionReady, so only
        // the fragment path closes the activity after an open error.
        boolean finish = fromWps;

        if (method.getName().equals("onSuccess")) {
            Log.e("teste", "onSuccess");
        }

        if (method.getName().equals("onError")) {
            Log.e("teste", "onError");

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

    public final NeposPaymentHandler handler;

    public final boolean fromWps;

    public FrameworkOpenCallback(final Activity activity, final NeposPaymentHandler handler, final boolean fromWps) {
        this.handler = handler;
        this.activity = activity;
        this.fromWps = fromWps;
    }
}
