/*
 * Runnable whose action is chosen by kind, with three untyped arguments read differently for each
 * kind. Kind 0 builds the session-expired dialog for a CouponListCallback; the dialog cannot be
 * cancelled. Every other kind reads the arguments as a Flutter MethodCall, its Result and a
 * ChannelHandler, and sends a wrapped request to the handler.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.methodcall.MethodCallRequest;
import app.methodchannel.ChannelHandler;
import app.methodchannel.ChannelRegistry;
import app.tasks2.DeferredCallback;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class DeferredUiTask implements Runnable {
    /**
     * Callers must pass the arguments in the order each branch casts them. Otherwise run throws
     * ClassCastException.
     */
    static final int SESSION_EXPIRED_DIALOG = 0;

    public final int kind;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;

    public DeferredUiTask(int kind, Object arg0, Object arg1, Object arg2) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run() {
        // Any kind other than 0 goes to default.
        switch (kind) {
            case SESSION_EXPIRED_DIALOG: {
                // Expects arg0 to be a CouponListCallback, arg1 a Context and arg2 an Activity.
                CouponListCallback callback = (CouponListCallback) arg0;
                Context context = (Context) arg1;
                Activity atividade = (Activity) arg2;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle(R.string.erro);
                dialogBuilder.setMessage(R.string.erro_sessao_expirada);
                dialogBuilder.setPositiveButton(R.string.ok, new ReservaSessionExpiredListener(callback, atividade));
                dialogBuilder.setCancelable(false);
                dialogBuilder.show();
                break;
            }

            default: {
                // Expects arg0 to be a MethodCall, arg1 a MethodChannel.Result and arg2 a
                // ChannelHandler.
                MethodCall call = (MethodCall) arg0;
                MethodChannel.Result result = (MethodChannel.Result) arg1;
                ChannelHandler handler = (ChannelHandler) arg2;
                HashMap entries = ChannelRegistry.entries;
                MethodCallRequest request = new MethodCallRequest(call, result);
                // The same request is passed to dispatch and also wrapped in the DeferredCallback,
                // together with the handler and the fixed value 12.
                handler.dispatch(request, new DeferredCallback(handler, 12, request));
                break;
            }
        }
    }
}
