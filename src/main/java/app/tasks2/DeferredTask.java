/*
 * Runs one of four deferred jobs picked by an integer kind, with up to three untyped arguments
 * that run() casts to what the chosen branch needs. Kind 0 registers a callback and its executor
 * on a ScheduledCallback, kind 1 starts EmojiCompat metadata loading, kind 2 shows a
 * non-cancelable session-expired dialog, and any other kind sends an install event once per
 * application id. Arguments of the wrong type make run() fail with ClassCastException.
 */
package app.tasks2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.emoji2.text.EmojiCompatInitializer;

import app.payment.CouponReserveCallback;
import app.payment.CouponSessionExpiredListener;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.Set;
import java.util.concurrent.Executor;
import androidx.appcompat.app.AlertDialog;

public final class DeferredTask implements Runnable {
   /**
    * Selects the branch in run() and so decides how first, second and third are cast.
    */
   public final int kind;
   public final Object first;
   public final Object second;
   public final Object third;

   public DeferredTask(int opc, Object first, Object second, Object third) {
      this.kind = opc;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            {
               ScheduledCallback control = (ScheduledCallback)this.first;
               Executor executor = (Executor)this.second;
               y.e_2 callback = (y.e_2)this.third;
               ScheduledCallback.CallbackSet callbackSet = control.callbackSet;
               // The callback is added to callbacks and mapped to its executor in the same step,
               // so callbackSet holds an executor for each callback added here.
               callbackSet.callbacks.add(callback);
               callbackSet.executors.put(callback, executor);
               return;
            }
         case 1:
            {
               EmojiCompatInitializer.b_2 loader = (EmojiCompatInitializer.b_2)this.first;
               androidx.emoji2.text.c_2.h_2 loaderCallback = (androidx.emoji2.text.c_2.h_2)this.second;
               Handler handler = (Handler)this.third;
               try {
                  androidx.emoji2.text.c_2.c_3 config = androidx.emoji2.text.a_2.a(loader.a);
                  // A null config is turned into an exception so that it takes the same catch path
                  // as any other loading failure.
                  if (config == null) {
                     throw new RuntimeException("EmojiCompat font provider not available on this device.");
                  }
                  androidx.emoji2.text.h_2.b_2 metadataLoader = (androidx.emoji2.text.h_2.b_2)config.a;
                  // The handler is stored under the metadata loader's lock d before config.a.a is
                  // called to begin loading.
                  synchronized (metadataLoader.d) {
                     metadataLoader.e = handler;
                  }
                  config.a.a(new androidx.emoji2.text.d_2(loader, loaderCallback));
               } catch (Throwable throwable) {
                  // On any failure the callback receives the error, and the loader's
                  // HandlerThread, if one was created, is quit safely, so messages already queued
                  // are handled before it stops.
                  loaderCallback.a(throwable);
                  HandlerThread handlerThread = loader.b;
                  if (handlerThread != null) {
                     handlerThread.quitSafely();
                  }
               }
               return;
            }
         case 2:
            {
               CouponReserveCallback couponCallback = (CouponReserveCallback)this.first;
               Context context = (Context)this.second;
               Activity activity = (Activity)this.third;
               AlertDialog.Builder builder = new AlertDialog.Builder(context);
               builder.setTitle(R.string.erro);
               builder.setMessage(R.string.erro_sessao_expirada);
               // With cancel disabled, back presses and outside taps do not close the dialog; the
               // OK button's listener receives the coupon callback and the activity.
               builder.setPositiveButton(R.string.ok, new CouponSessionExpiredListener(couponCallback, activity));
               builder.setCancelable(false);
               builder.show();
               return;
            }
         default:
            {
               Context context = (Context)this.first;
               String preferencesName = (String)this.second;
               String applicationId = (String)this.third;
               Set<String> stringSet = f6.a_2.a;
               SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, 0);
               String pingKey = ve.j_2.h(applicationId, "pingForOnDevice");
               // The install ping is sent only once per application id
               if (sharedPreferences.getLong(pingKey, 0L) == 0L) {
                  f6.b_2 appEventsLogger = f6.b_2.a;
                  f6.b_2 logger = f6.b_2.a;
                  f6.b_2.a_2 eventType = f6.b_2.a_2.MOBILE_APP_INSTALL;
                  le.m_2 emptyMap = le.m_2.k;
                  f6.b_2.b(eventType, applicationId, emptyMap);
                  // The current time is written only after f6.b_2.b returns; if that call throws,
                  // nothing is stored and a later run tries again.
                  SharedPreferences.Editor editor = sharedPreferences.edit();
                  editor.putLong(pingKey, System.currentTimeMillis());
                  editor.apply();
               }
               return;
            }
      }
   }
}
