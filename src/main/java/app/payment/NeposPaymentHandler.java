/*
 * Payment handler for the Nepos provider. It reads the parking ids, nickname and base URL from
 * string resources and the customer's uuid from the "cliente" preferences, then opens the external
 * framework's Integrador through reflection, passing four proxy listeners. onConnectionReady,
 * reached after PaymentHandler's profile request succeeds, either opens the statement directly or
 * starts the framework activity. showFragment embeds the framework in a container.
 * NeposCallbackHandler writes the paid flag back, and isPaymentDone reports it.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import br.com.ralratro.frameworkestacionamento.Callback;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoFirebaseListener;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoNeposListener;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.integradorestacionamento.Integrador;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.ui3.BaseActivity;

import app.model2.Coupon2;

import app.parking.ui.PaymentListener;


import org.json.JSONException;
import org.json.JSONObject;

public final class NeposPaymentHandler extends PaymentHandler {

    public final String apelido;

    public final String establishmentId;

    public final String baseUrl;

    public final String parkMonitId;

    /**
     * Customer uuid taken from the stored "cliente_objeto" JSON, or an empty string when the JSON
     * or its uuid key is missing. It is read again on every onConnectionReady, so it follows
     * whatever customer is stored at that time.
     */
    public String uuid;

    /**
     * Set by NeposCallbackHandler on payment success or failure, and reset to false each time
     * onConnectionReady runs.
     */
    public boolean paid = false;

    public NeposPaymentHandler(BaseActivity activity) {
        super(activity);
        establishmentId = activity.getString(R.string.id_estabelecimento_estacionamento_nepos_pagpark);
        baseUrl = activity.getString(R.string.base_url_nepos_pagpark);
        parkMonitId = activity.getString(R.string.id_parkmonit);
        SharedPreferences clienteSharedPreferences = activity.getSharedPreferences("cliente", 0);

        JSONObject clienteJSONObject;
        try {
            // An empty or malformed stored string makes this parse throw, and the empty fallback
            // object then leaves uuid empty. Example: "" → JSONException → {} → getString("uuid")
            // throws → uuid stays "".
            clienteJSONObject = new JSONObject(clienteSharedPreferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            clienteJSONObject = new JSONObject();
        }

        String uuid = "";
        try {
            uuid = clienteJSONObject.getString("uuid");
        } catch (JSONException e) {}

        this.uuid = uuid;
        this.apelido = activity.getString(R.string.apelido_shopping);
    }

    @Override
    public void onConnectionReady(BaseActivity activity, boolean callback, Coupon2 coupon2) {
        SharedPreferences clienteSharedPreferences = activity.getSharedPreferences("cliente", 0);

        JSONObject clienteJSONObject;
        try {
            clienteJSONObject = new JSONObject(clienteSharedPreferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            clienteJSONObject = new JSONObject();
        }

        String uuid = "";
        try {
            uuid = clienteJSONObject.getString("uuid");
        } catch (JSONException e) {}

        this.uuid = uuid;
        paid = false;

        // With callback true (startPayment), the statement is opened directly on the current
        // activity. With false (startPaymentWithoutDialog or startPaymentWithCallback), the
        // framework activity is started for a result instead.
        if (callback) {
            String baseUrl = this.baseUrl;
            String parkMonitId = this.parkMonitId;
            String apelido = this.apelido;
            String estacionamentoId = this.establishmentId;

            // The parking framework is opened through reflection, with its listeners implemented as proxies
            try {
                Callback callback1 = (Callback) Proxy.newProxyInstance(Callback.class.getClassLoader(), new Class[]{Callback.class}, new FrameworkOpenCallback(activity, this, false));
                MBFrameworkEstacionamentoFirebaseListener listener = (MBFrameworkEstacionamentoFirebaseListener) Proxy.newProxyInstance(MBFrameworkEstacionamentoFirebaseListener.class.getClassLoader(), new Class[]{MBFrameworkEstacionamentoFirebaseListener.class}, firebaseListener());
                PaymentListener analyticsListener2 = (PaymentListener) Proxy.newProxyInstance(PaymentListener.class.getClassLoader(), new Class[]{PaymentListener.class}, new AnalyticsLogger());
                MBFrameworkEstacionamentoNeposListener neposListener = (MBFrameworkEstacionamentoNeposListener) Proxy.newProxyInstance(MBFrameworkEstacionamentoNeposListener.class.getClassLoader(), new Class[]{MBFrameworkEstacionamentoNeposListener.class}, new NeposCallbackHandler(this));

                // The lookup matches exact parameter types: AppCompatActivity for the first, the
                // runtime classes of the String values, then the four listener interfaces. Any
                // difference from the framework's declared signature ends in
                // NoSuchMethodException.
                Method nepos = Integrador.class.getMethod("abrirExtratoNepos", androidx.appcompat.app.AppCompatActivity.class, baseUrl.getClass(), parkMonitId.getClass(), apelido.getClass(), estacionamentoId.getClass(), this.uuid.getClass(), Callback.class, MBFrameworkEstacionamentoFirebaseListener.class, PaymentListener.class, MBFrameworkEstacionamentoNeposListener.class);
                // Every failure here is only printed, with no message to the user. An exception
                // thrown inside abrirExtratoNepos arrives wrapped in InvocationTargetException.
                nepos.invoke(Integrador.class, activity, baseUrl, parkMonitId, apelido, estacionamentoId, this.uuid, callback1, listener, analyticsListener2, neposListener);
            } catch (IllegalAccessException e) {

                e.printStackTrace();
            } catch (NoSuchMethodException e) {

                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            // The started class is whatever screenFactory.createActivity returns for
            // FrameworkEstacionamentoFragmentActivity. Request code 2000 is the code the caller
            // sees in onActivityResult.
            Intent frameworkIntent = new Intent(activity.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(FrameworkEstacionamentoFragmentActivity.class).getClass());
            activity.startActivityForResult(frameworkIntent, 2000);

            // Only an EstacionamentoActivity is closed after the launch; any other calling
            // activity stays beneath the framework screen.
            if (!activity.isFinishing()) {
                if (activity instanceof EstacionamentoActivity) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Logs an "abrir_aplicativo" event on the handler's stored activity, not the one passed in. It
     * then asks the framework's abrirNepos to place its UI in
     * framework_estacionamento_fragment_container through the given FragmentManager. The open
     * callback gets fromWps true, so an open failure finishes the activity passed here.
     */
    public void showFragment(Activity activity, Coupon2 coupon2, FragmentManager fragmentManager) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", this.activity.getString(R.string.ga_estacionamento));
        bundle.putString("aplicativo", "framework estacionamento");
        this.activity.analytics.logEvent("abrir_aplicativo", bundle);

        String baseUrl = this.baseUrl;
        String parkMonitId = this.parkMonitId;
        String apelido = this.apelido;
        String estacionamentoId = this.establishmentId;

        String uuid = this.uuid;
        // Kept boxed because the reflective lookup uses containerId.getClass(), which makes
        // getMethod look for an Integer parameter rather than int.
        Integer containerId = R.id.framework_estacionamento_fragment_container;

        try {
            Callback callback1 = (Callback) Proxy.newProxyInstance(Callback.class.getClassLoader(), new Class[]{Callback.class}, new FrameworkOpenCallback(activity, this, true));
            MBFrameworkEstacionamentoFirebaseListener listener = (MBFrameworkEstacionamentoFirebaseListener) Proxy.newProxyInstance(MBFrameworkEstacionamentoFirebaseListener.class.getClassLoader(), new Class[]{MBFrameworkEstacionamentoFirebaseListener.class}, firebaseListener());
            PaymentListener analyticsListener2 = (PaymentListener) Proxy.newProxyInstance(PaymentListener.class.getClassLoader(), new Class[]{PaymentListener.class}, new AnalyticsLogger());
            MBFrameworkEstacionamentoNeposListener neposListener = (MBFrameworkEstacionamentoNeposListener) Proxy.newProxyInstance(MBFrameworkEstacionamentoNeposListener.class.getClassLoader(), new Class[]{MBFrameworkEstacionamentoNeposListener.class}, new NeposCallbackHandler(this));

            Method nepos = Integrador.class.getMethod("abrirNepos", androidx.appcompat.app.AppCompatActivity.class, baseUrl.getClass(), parkMonitId.getClass(), apelido.getClass(), estacionamentoId.getClass(), uuid.getClass(), Callback.class, MBFrameworkEstacionamentoFirebaseListener.class, PaymentListener.class, MBFrameworkEstacionamentoNeposListener.class, FragmentManager.class, containerId.getClass());
            nepos.invoke(Integrador.class, activity, baseUrl, parkMonitId, apelido, estacionamentoId, uuid, callback1, listener, analyticsListener2, neposListener, fragmentManager, containerId);
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        } catch (NoSuchMethodException e) {

            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public boolean isPaymentDone() {
        return paid;
    }

    public boolean usesNepos() {
        return true;
    }
}
