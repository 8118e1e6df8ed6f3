/*
 * Listener for a coupon load request. On success the service turns each Coupon2 from the
 * CouponsLoadTask into an instance of a framework coupon class loaded by name, then appends it to
 * the caller's coupons list. On failure it sets the shared one-element erro array. Unless the
 * activity is finishing, it also posts an ErrorDialogRunnable to the UI thread. A -401 changes the
 * message to session expired, logs out, and makes the dialog's button hand off to
 * tratarSessaoExpirada.
 */
package app.payment;

import app.api.request.ApiTask;
import app.api.request.CouponsLoadTask;
import app.api.request.RequestListener;
import app.model2.Coupon2;
import app.navigation.AccountPrefs;

import android.app.Activity;
import android.content.Context;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public final class CouponListLoadCallback implements RequestListener {
    public final ParkingFramework service;
    public final ArrayList coupons;
    public final Activity activity;
    public final Context context;
    public final boolean[] erro;

    public CouponListLoadCallback(ParkingFramework service, ArrayList coupons, Activity activity, Context context, boolean[] erro) {
        this.service = service;
        this.coupons = coupons;
        this.activity = activity;
        this.context = context;
        this.erro = erro;
    }

    @Override
    public void conexaoRetornouComErro(ApiTask task) {
        // By default the dialog shows a generic list error and closing it does nothing more. Only
        // the -401 branch changes both.
        int messageResId = R.string.erro_listar_cupons;
        boolean finishActivity = false;

        final int httpStatus = task.error.getStatusCode();
        // A finishing activity gets no dialog. On -401 in that case there is no logout either.
        if (httpStatus == -401 && !activity.isFinishing()) {
            messageResId = R.string.erro_sessao_expirada;
            finishActivity = true;
            AccountPrefs.logout(service.activity);
        }

        if (!activity.isFinishing()) {
            activity.runOnUiThread(new ErrorDialogRunnable(this, context, messageResId, finishActivity, activity));
        }

        // Set on every failure, whatever the status and whether or not a dialog was shown.
        erro[0] = true;
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask task) {
        List<Coupon2> coupons = ((CouponsLoadTask) task).coupons;

        // If reflection fails for a coupon, the stack trace is printed and that coupon is skipped.
        // The loop keeps going, so the list can end up shorter than the response.
        for (Coupon2 coupon : coupons) {
            try {
                // The class is looked up again on each pass. If it cannot be found, every coupon
                // is skipped.
                Class couponClass = Class.forName("br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS");
                Object couponObject = service.buildCouponObject(couponClass, coupon);
                this.coupons.add(couponObject);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
