/*
 * Invocation handler behind the PaymentListener proxy given to the parking framework; it only
 * writes log lines. exibiuTela expects 5 arguments and realizouEvento 9. A matching call logs its
 * first argument, or its first two, and any other count logs the count received. Every call
 * returns null.
 */
package app.payment;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class AnalyticsLogger implements InvocationHandler {

    public Object invoke(Object proxy, Method method, Object[] args) {
        // A proxy passes null args for a method with no parameters, so such calls skip both
        // branches.
        if (method.getName().equals("exibiuTela") && args != null) {
            if (args.length == 5) {
                Log.e("teste", "exibiuTelaAnalytics " + (String) args[0]);
            } else {
                Log.e("IntegradorEstacionament", "exibiuTelaAnalytics tem " + args.length + ", mas era esperado 5 parametro");
            }
        }

        if (method.getName().equals("realizouEvento") && args != null) {
            if (args.length == 9) {
                Log.e("teste", "realizouEventoAnalytics" + (String) args[0] + " - " + (String) args[1]);
            } else {
                Log.e("IntegradorEstacionament", "realizouEventoAnalytics tem " + args.length + ", mas era esperado 9 parametros");
            }
        }
        return null;
    }
}
