package app.payment;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.d_2;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Proxy handler for the framework open result. onSuccess only logs. onError, while the activity is
 * alive, reports erro_abrir_framework, and OK finishes the activity only when fromWps is true.
 */
public final class FrameworkOpenCallback implements InvocationHandler {
    public final Activity activity;

    public Object invoke(Object proxy, Method method, Object[] args) {
        Activity activity = this.activity;
        boolean finish = fromWps;

        if (method.getName().equals("onSuccess")) {
            Log.e("teste", "onSuccess");
        }

        if (method.getName().equals("onError")) {
            Log.e("teste", "onError");

            if (!activity.isFinishing()) {
                d_2.a_2 erroAbrirFramework = new d_2.a_2(activity);
                erroAbrirFramework.j(R.string.erro_abrir_framework);
                erroAbrirFramework.c(R.string.erro_abrir_framework_descricao);
                erroAbrirFramework.h(android.R.string.ok, new FinishOnClickListener(activity, finish));
                erroAbrirFramework.b();
                erroAbrirFramework.l();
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
