/*
 * Base of the payment providers and their shared entry point. create picks the subclass from
 * manifest metadata once and keeps it in a static field. The three start methods all go through
 * executeConnection, which checks connectivity, shows a progress dialog and runs a profile
 * request. On success it calls the subclass's onConnectionReady; on error it handles an expired
 * session or shows a generic error. firebaseListener supplies the analytics handler that
 * subclasses pass to the parking framework.
 */
package app.payment;

import app.api.request.ApiTask;
import app.api.request.ProfileRequest;
import app.api.request.RequestListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.InvocationHandler;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.navigation.AccountPrefs;

import app.model2.Coupon2;

import app.parking.ui.ClickDispatcher;
import app.parking.ui.DialogActionListener2;

import app.ui3.BaseActivity;
import app.ui3.SwitchDialogListener;

public abstract class PaymentHandler {

    /**
     * Shared instance set by the first create call. Later calls return it whatever metadata they
     * see, and point it at the activity they were given.
     */
    public static PaymentHandler instance;

    /**
     * Replaced on each later create call, so analytics logging through this field follows the most
     * recent activity rather than the one given to the constructor.
     */
    public BaseActivity activity;

    public PaymentHandler(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Handler of the proxy given to the parking framework as its MBFrameworkEstacionamentoFirebaseListener:
     * exibiuTela(tela) is logged as a screen view and realizouEvento(nomeEvento, params) as that
     * event, both on this handler's activity. Every call returns null (both methods are void).
     */
    public final InvocationHandler firebaseListener() {
        return (proxy, method, args) -> {
            if (method.getName().equals("exibiuTela") && args != null) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, (String) args[0]);
                activity.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
            }
            if (method.getName().equals("realizouEvento") && args != null) {
                activity.analytics.logEvent((String) args[0], (Bundle) args[1]);
            }
            return null;
        };
    }

    public static PaymentHandler create(BaseActivity activity) {
        int pagamento = activity.getResources().getInteger(R.integer.sem_pagamento);

        // The payment provider is chosen from the PAGAMENTO_DISPONIVEL manifest metadata
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // If the manifest has no meta-data, metaData is null and this line throws. The catch
            // then keeps the sem_pagamento default, which leads to a NoopPaymentAction.
            pagamento = metaData.getInt("PAGAMENTO_DISPONIVEL", activity.getResources().getInteger(R.integer.sem_pagamento));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: when the metadata equals pagamento_nepos_pagpark, the first call builds a
        // NeposPaymentHandler, and its uuid and paid state then live across later calls. A value
        // matching neither pagamento_wps nor pagamento_nepos_pagpark gives a NoopPaymentAction.
        if (instance == null) {
            if (pagamento == activity.getResources().getInteger(R.integer.pagamento_wps)) {
                instance = new ParkingFramework(activity);
            } else if (pagamento == activity.getResources().getInteger(R.integer.pagamento_nepos_pagpark)) {
                instance = new NeposPaymentHandler(activity);
            } else {
                instance = new NoopPaymentAction(activity);
            }
        } else {
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * startPayment passes callback true and the other two pass false. Only
     * startPaymentWithCallback supplies a coupon.
     */
    public void startPayment(BaseActivity activity) {
        executeConnection(activity, true, null);
    }

    public void startPaymentWithoutDialog(BaseActivity activity) {
        executeConnection(activity, false, null);
    }

    public void startPaymentWithCallback(BaseActivity activity, Coupon2 coupon2) {
        executeConnection(activity, false, coupon2);
    }

    public final void executeConnection(final BaseActivity activity, final boolean callback, final Coupon2 coupon2) {
        // When offline, only a warning is shown, with OK handled by DialogActionListener2 code 6.
        // No progress dialog or request is started.
        if (!RalratroPlazaApplication.isNetworkConnected()) {
            AlertDialog.Builder erroSemInternet = new AlertDialog.Builder(activity);
            erroSemInternet.setTitle(R.string.aviso);
            erroSemInternet.setMessage(R.string.erro_sem_internet);
            erroSemInternet.setPositiveButton(android.R.string.ok, new DialogActionListener2(6, activity));
            erroSemInternet.setCancelable(false);
            erroSemInternet.show();
            return;
        }

        // This indeterminate progress dialog stays up until the request reports back. Both
        // callbacks dismiss it only while the activity is not finishing.
        final ProgressDialog progress = ProgressDialog.show(activity, null, activity.getString(R.string.carregando), true);
        progress.setCancelable(false);

        ProfileRequest request;

        request = new ProfileRequest(new RequestListener() {

            @Override
            public void conexaoRetornouComSucesso(ApiTask task) {
                // If the activity is already finishing, the result is dropped and
                // onConnectionReady never runs.
                if (!activity.isFinishing()) {
                    progress.dismiss();
                    onConnectionReady(activity, callback, coupon2);
                }
            }

            @Override
            public void conexaoRetornouComErro(ApiTask task) {

                if (!activity.isFinishing()) {
                    progress.dismiss();

                    // A -401 is treated as an expired session: the stored login is cleared and OK
                    // goes to SwitchDialogListener code 4. Any other error shows erro_inesperado,
                    // with OK handled by ClickDispatcher code 8.
                    if (task.error.getCode() == -401) {
                        AccountPrefs.logout(activity);
                        AlertDialog.Builder erroSemInternet = new AlertDialog.Builder(activity);
                        erroSemInternet.setTitle(R.string.aviso);
                        erroSemInternet.setMessage(R.string.erro_sessao_expirada);
                        erroSemInternet.setPositiveButton(android.R.string.ok, new SwitchDialogListener(4, activity));
                        erroSemInternet.setCancelable(false);
                        erroSemInternet.show();
                    } else {
                        AlertDialog.Builder erroInesperado = new AlertDialog.Builder(activity);
                        erroInesperado.setTitle(R.string.aviso);
                        erroInesperado.setMessage(R.string.erro_inesperado);
                        erroInesperado.setPositiveButton(android.R.string.ok, new ClickDispatcher(8, activity));
                        erroInesperado.setCancelable(false);
                        erroInesperado.show();
                    }
                }
            }
        }, AccountPrefs.getCookie(activity));

        request.start();
    }

    /**
     * Empty hook run after a successful profile request; NeposPaymentHandler overrides it to open
     * the framework.
     */
    public void onConnectionReady(BaseActivity activity, boolean callback, Coupon2 coupon2) {

    }

    public abstract boolean usesNepos();

    /**
     * Default for providers that do not track payment; NeposPaymentHandler overrides it.
     */
    public boolean isPaymentDone() {
        return false;
    }

    public void showFragment(Activity activity, Coupon2 coupon2, FragmentManager fragmentManager) {

    }
}
