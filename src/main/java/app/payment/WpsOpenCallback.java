package app.payment;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.d_2;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Open-result proxy used with ParkingFramework. onSuccess only logs. onError, while the activity
 * is alive, reports erro_abrir_framework, with OK handled by OfertaItem given fromWps.
 */
public final class WpsOpenCallback implements InvocationHandler {
    public final ParkingFramework handler;

    public final Activity activity;

    public final boolean fromWps;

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
                erroAbrirFramework.h(android.R.string.ok, new OfertaItem(activity, finish));
                erroAbrirFramework.b();
                erroAbrirFramework.l();
            }
        }

        // null is returned for every method, so the proxied interface methods must return void or
        // an object.
        return null;
    }

    public WpsOpenCallback(final Activity activity, final ParkingFramework handler, final boolean fromWps) {
        this.handler = handler;
        this.activity = activity;
        this.fromWps = fromWps;
    }
}
