/*
 * Adapts many single-method callback interfaces through one class. Each instance holds an integer
 * kind and a target, and each interface method casts target to the type it needs; d, h, onMessage
 * and reply switch on kind, and the other methods ignore it. The handlers group cursor rows into a
 * map, keep or forward completers for camera futures, delete files of an enqueued crash report,
 * react to location-settings failures and route plugin channel messages. Kind numbers are per
 * method, so they must match the interface the instance is given to.
 */
package app.tasks2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.database.Cursor;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.imagepicker.Messages;
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import t8.s7_2;

public final class ResultHandler implements j0.b_2.c_2, g1.c_2, g7.k_2.a_2, pb.b_2, lc.a_2.a_3, j9.a_2, j9.d_2, BasicMessageChannel.MessageHandler, BasicMessageChannel.Reply {
   /**
    * Numbered per method: d uses 0 and 1, h uses 9, onMessage 12 to 15, and reply 16, 17 and 19,
    * each with a default for all other values.
    */
   public final int kind;
   public final Object target;

   public ResultHandler(int opc, Object obj) {
      this.kind = opc;
      this.target = obj;
   }

   /**
    * Groups cursor rows by event id: column 0 is the key, and columns 1 and 2 form an entry added
    * to that id's set, which is created the first time the id appears. For example, rows (7, a, b)
    * and (7, c, d) leave key 7 with two entries.
    */
   @Override
   public final Object apply(Object result) {
      Map metadataByEvent = (Map)this.target;
      Cursor cursor = (Cursor)result;
      y6.b_2 encoding = g7.k_2.o;
      while (cursor.moveToNext()) {
         long eventId = cursor.getLong(0);
         // The long id is boxed to Long for the lookup, so existing sets are found only when the
         // map's keys are Long.
         Set entries = (Set)metadataByEvent.get(eventId);
         if (entries == null) {
            entries = new HashSet<>();
            metadataByEvent.put(eventId, entries);
         }
         entries.add(new g7.k_2.b_2(cursor.getString(1), cursor.getString(2)));
      }
      return null;
   }

   @Override
   public final String d(j0.b_2.a_2 completer) {
      switch (this.kind) {
         case 0:
            {
               i1_2 session = (i1_2)this.target;
               // The completer is kept in session.q, and the tag names the session.
               session.q = completer;
               return "ClosingDeferrableSurfaceFuture[session=" + session + "]";
            }
         case 1:
            {
               w.c_2 control = (w.c_2)this.target;
               // The work moves to the control's executor d, carried by CompletionTask kind 4
               // together with the completer.
               control.d.execute(new CompletionTask(control, 4, completer));
               return "addCaptureRequestOptions";
            }
         default:
            {
               x.r_2 cameraX = (x.r_2)this.target;
               // Under static lock x.r_2.m, DispatchTask kind 4 with cameraX and the completer is
               // attached to the static future x.r_2.p and run on the executor from s7_2.m().
               synchronized (x.r_2.m) {
                  x.r_2.p.q(new DispatchTask(cameraX, 4, completer), s7_2.m());
                  return "CameraX shutdown";
               }
            }
      }
   }

   @Override
   public final void f(lc.b_2 provider) {
      String value = (String)this.target;
      ((nb.a_2)provider.get()).a(value);
   }

   @Override
   public final void g(pb.a_2 handler) {
      mb.a_2 source = (mb.a_2)this.target;
      // Under the source's monitor, handler is recorded in c only while b is a pb.c_2, and it is
      // passed to b.g in every case.
      synchronized (source) {
         if (source.b instanceof pb.c_2) {
            source.c.add(handler);
         }
         source.b.g(handler);
         return;
      }
   }

   @Override
   public final Object h(j9.g_2 task) {
      switch (this.kind) {
         case 9:
            {
               qb.i0_2 reportingCoordinator = (qb.i0_2)this.target;
               // When task.n() is true, files for the report's id are removed from persistence
               // folders c, e and d through a vb.d_2 filter, and true is returned; otherwise a
               // warning with task.i() is logged and false is returned.
               boolean successful = task.n();
               boolean result = false;
               if (successful) {
                  qb.y_2 report = (qb.y_2)task.j();
                  report.b();
                  Log.isLoggable("FirebaseCrashlytics", 3);
                  vb.e_2 reportPersistence = reportingCoordinator.b;
                  String reportId = report.b();
                  vb.d_2 filter = new vb.d_2(reportId);
                  List[] lists = new List[3];
                  lists[0] = vb.e_2.c(reportPersistence.c, filter);
                  List<File> list = vb.e_2.c(reportPersistence.e, filter);
                  result = true;
                  lists[1] = list;
                  lists[2] = vb.e_2.c(reportPersistence.d, filter);
                  // Each file in the combined list returned by vb.e_2.a for the three lists is
                  // deleted.
                  for (File file : (ArrayList<File>) vb.e_2.a(lists)) {
                     file.delete();
                  }
               } else {
                  Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.i());
               }
               return result;
            }
         default:
            {
               j9.h_2 completionSource = (j9.h_2)this.target;
               ExecutorService executor = qb.k0_2.a;
               // Same handling as DispatchHandler.h: the value from task.j() goes to
               // completionSource.d when task.n() is true, and otherwise the non-null exception
               // from task.i() goes to c.
               if (task.n()) {
                  completionSource.d(task.j());
               } else {
                  Exception exception = task.i();
                  Objects.requireNonNull(exception);
                  completionSource.c(exception);
               }
               return null;
            }
      }
   }

   @Override
   public final void i(Exception exception) {
      xd.c_2 location = (xd.c_2)this.target;
      // A resolvable exception whose status code l is 6 starts its resolution intent for a result
      // with request code 1 from activity location.k; code 8502 repeats the listener and l.f calls
      // made in DispatchHandler.a; any other code is reported as UNEXPECTED_ERROR with the
      // exception message.
      if (exception instanceof ResolvableApiException) {
         Status status = ((ResolvableApiException)exception).k;
         if (status.l == 6) {
            try {
               Activity activity = location.k;
               PendingIntent pendingIntent = status.n;
               // A status with no pending intent does nothing, and a failed send is only logged.
               if (pendingIntent != null) {
                  com.google.android.gms.common.internal.Preconditions.checkNotNull(pendingIntent);
                  activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1, null, 0, 0, 0);
               }
            } catch (IntentSender.SendIntentException e) {
               Log.i("FlutterLocation", "PendingIntent unable to execute request.");
            }
         }
      } else if (((ApiException)exception).k.l == 8502) {
         location.A.addNmeaListener(location.q, null);
         location.l.f(location.n, location.p, Looper.myLooper());
      } else {
         location.d("UNEXPECTED_ERROR", exception.getMessage());
      }
   }

   @Override
   public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
      // Kinds 12 to 15 select the ImagePicker, PathProvider, CookieManager and FlutterAssetManager
      // dispatchers, and every other kind, including 11, goes to WebStorageHostApi.b; these
      // numbers differ from DispatchHandler's, where 12 means PathProvider.
      switch (this.kind) {
         case 12:
            Messages.ImagePickerApi.b((Messages.ImagePickerApi)this.target, message, reply);
            return;
         case 13:
            io.flutter.plugins.pathprovider.Messages.PathProviderApi.d((io.flutter.plugins.pathprovider.Messages.PathProviderApi)this.target, message, reply);
            return;
         case 14:
            GeneratedAndroidWebView.CookieManagerHostApi.b((GeneratedAndroidWebView.CookieManagerHostApi)this.target, message, reply);
            return;
         case 15:
            GeneratedAndroidWebView.FlutterAssetManagerHostApi.b((GeneratedAndroidWebView.FlutterAssetManagerHostApi)this.target, message, reply);
            return;
         default:
            GeneratedAndroidWebView.WebStorageHostApi.b((GeneratedAndroidWebView.WebStorageHostApi)this.target, message, reply);
            return;
      }
   }

   @Override
   public final void reply(Object result) {
      // Kinds 16, 17 and 19 choose the JavaScriptChannel, WebChromeClient and WebViewClient
      // replies; every other kind, including 18, goes to WebViewFlutterApi.
      switch (this.kind) {
         case 16:
            GeneratedAndroidWebView.JavaScriptChannelFlutterApi.a((GeneratedAndroidWebView.JavaScriptChannelFlutterApi.Reply)this.target, result);
            return;
         case 17:
            GeneratedAndroidWebView.WebChromeClientFlutterApi.a((GeneratedAndroidWebView.WebChromeClientFlutterApi.Reply)this.target, result);
            return;
         case 19:
            GeneratedAndroidWebView.WebViewClientFlutterApi.b((GeneratedAndroidWebView.WebViewClientFlutterApi.Reply)this.target, result);
            return;
         default:
            GeneratedAndroidWebView.WebViewFlutterApi.a((GeneratedAndroidWebView.WebViewFlutterApi.Reply)this.target, result);
            return;
      }
   }
}
