package br.com.ralratro.mobitsplaza.integradorantecipado;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralsavan.sdk.RalsavanActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the Ralsavan ("antecipado") module, called by name from IntegradorAntecipado after the early
 * registration: opens the module's screen with the parameters it was handed (app id and secret, campaign, app name,
 * logo and colours, the user block and the SAC block).
 */
public class Integrador {

    /** The extra that carries the parameters map to RalsavanActivity. */
    public static final String PARAMS = "params";

    public static void iniciarRalsavan(Context context, Map<String, Object> params) {
        Intent intent = new Intent(context, RalsavanActivity.class);
        intent.putExtra(PARAMS, new HashMap<>(params));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
