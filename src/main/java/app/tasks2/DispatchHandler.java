/*
 * Acts as one adapter for many single-method callback interfaces. Each instance holds an integer
 * kind and a target object, and whichever interface method is invoked casts target to the type
 * that method needs. d, onMessage and reply switch on kind to choose among targets, while the
 * other methods ignore kind and expect one fixed target type. The kind and target given to the
 * constructor must match the interface the instance is handed to, or the cast throws
 * ClassCastException.
 */
package app.tasks2;

import android.os.Looper;
import android.util.Log;

import androidx.camera.view.PreviewView;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.imagepicker.Messages;
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import t8.s7_2;

public final class DispatchHandler implements j0.b_2.c_2, n.a_2, androidx.activity.result.b_2, h7.a_2.a_3, lc.a_2.a_3, j9.a_2, j9.e_2, BasicMessageChannel.MessageHandler, BasicMessageChannel.Reply {
   /**
    * Read only by d, onMessage and reply, each with its own numbering: d uses 0 to 3, onMessage 11
    * to 18, and reply 14, with a default in each.
    */
   public final int kind;
   public final Object target;

   public DispatchHandler(int opc, Object target) {
      this.kind = opc;
      this.target = target;
   }

   /**
    * Adds the NMEA listener q with a null handler, then, if client l is set, calls its f with n, p
    * and the Looper of the calling thread.
    */
   @Override
   public final void a(Object response) {
      xd.c_2 location = (xd.c_2)this.target;
      location.A.addNmeaListener(location.q, null);
      y8.a_2 client = location.l;
      if(client != null) {
         client.f(location.n, location.p, Looper.myLooper());
      }

   }

   @Override
   public final Object apply(Object result) {
      androidx.camera.view.f observer = (androidx.camera.view.f)this.target;
      // Reports STREAMING to the preview observer whatever result arrives, and returns null.
      observer.a(PreviewView.StreamState.STREAMING);
      return null;
   }

   @Override
   public final void b(Object result) {
      ue.l_2 callback = (ue.l_2)this.target;
      androidx.activity.result.a_2 activityResult = (androidx.activity.result.a_2)result;
      int flag = t6.r_2.p;
      callback.invoke(activityResult);
   }

   @Override
   public final String d(j0.b_2.a_2 completer) {
      // Each case keeps or forwards the completer of a future and returns a descriptive tag string
      // for it.
      switch (this.kind) {
         case 0:
            {
               i1_2 session = (i1_2)this.target;
               session.o = completer;
               return "StartStreamingFuture[session=" + session + "]";
            }
         case 1:
            {
               w.c_2 control = (w.c_2)this.target;
               // The work moves to the control's executor d, carried by DispatchTask kind 3
               // together with the completer.
               control.d.execute(new DispatchTask(control, 3, completer));
               return "clearCaptureRequestOptions";
            }
         case 2:
            {
               x.r_2 cameraX = (x.r_2)this.target;
               y.n_2 repository = cameraX.a;
               va.c_2 deinitFuture;
               // Under lock repository.a, an empty camera map yields the pending future d, or
               // b0.g_2.c(null) when none exists; otherwise one future is created through kind 3
               // and kept in d, so repeated calls share it.
               synchronized (repository.a) {
                  if (repository.b.isEmpty()) {
                     deinitFuture = repository.d;
                     if (deinitFuture == null) {
                        deinitFuture = b0.g_2.c(null);
                     }
                  } else {
                     deinitFuture = repository.d;
                     if (deinitFuture == null) {
                        deinitFuture = j0.b_2.a(new DispatchHandler(3, repository));
                        repository.d = deinitFuture;
                     }
                     // Cameras are copied to c, released, and b is cleared, so a second call finds
                     // b empty and returns the stored d without releasing them again.
                     repository.c.addAll(repository.b.values());
                     for (y.m_2 camera : (Collection<y.m_2>) repository.b.values()) {
                        camera.release().q(new ListenerTask(repository, 5, camera), s7_2.m());
                     }
                     repository.b.clear();
                  }
               }
               // When the deinit future finishes, CompletionTask kind 5 runs on executor cameraX.d
               // with the outer completer.
               deinitFuture.q(new CompletionTask(cameraX, 5, completer), cameraX.d);
               return "CameraX shutdownInternal";
            }
         case 3:
            {
               y.n_2 repository = (y.n_2)this.target;
               synchronized (repository.a) {
                  // Kind 3 is the resolver created in case 2; it keeps the completer in
                  // repository.e under the same lock.
                  repository.e = completer;
                  return "CameraRepository-deinit";
               }
            }
         default:
            ((androidx.camera.view.r_2)this.target).j.set(completer);
            return "textureViewImpl_waitForNextFrame";
      }
   }

   @Override
   public final void f(lc.b_2 provider) {
      nb.c_2 deferredHolder = (nb.c_2)this.target;
      Log.isLoggable("FirebaseCrashlytics", 3);
      // provider.get() is called on every invocation, and its result replaces whatever
      // deferredHolder.b held.
      deferredHolder.b.set((nb.a_2)provider.get());
   }

   @Override
   public final Object h(j9.g_2 task) {
      j9.h_2 completionSource = (j9.h_2)this.target;
      ExecutorService executor = qb.k0_2.a;
      // When task.n() is true, task.j() is passed to completionSource.d; otherwise task.i() goes
      // to c after requireNonNull, which throws NullPointerException if i() returned null.
      if(task.n()) {
         completionSource.d(task.j());
      } else {
         Exception exception = task.i();
         Objects.requireNonNull(exception);
         completionSource.c(exception);
      }

      return null;
   }

   @Override
   public final Object e() {
      return ((g7.c_2)this.target).n();
   }

   @Override
   public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
      // Kinds 11 to 13 and 15 to 18 pick a plugin API's static message dispatcher; 14 and any
      // other value fall to WebViewClientHostApi.b.
      switch (this.kind) {
         case 11:
            Messages.ImagePickerApi.c((Messages.ImagePickerApi)this.target, message, reply);
            return;
         case 12:
            io.flutter.plugins.pathprovider.Messages.PathProviderApi.a((io.flutter.plugins.pathprovider.Messages.PathProviderApi)this.target, message, reply);
            return;
         case 13:
            GeneratedAndroidWebView.CookieManagerHostApi.c((GeneratedAndroidWebView.CookieManagerHostApi)this.target, message, reply);
            return;
         case 15:
            GeneratedAndroidWebView.JavaObjectHostApi.a((GeneratedAndroidWebView.JavaObjectHostApi)this.target, message, reply);
            return;
         case 16:
            GeneratedAndroidWebView.PermissionRequestHostApi.b((GeneratedAndroidWebView.PermissionRequestHostApi)this.target, message, reply);
            return;
         case 17:
            GeneratedAndroidWebView.WebChromeClientHostApi.a((GeneratedAndroidWebView.WebChromeClientHostApi)this.target, message, reply);
            return;
         case 18:
            GeneratedAndroidWebView.WebStorageHostApi.a((GeneratedAndroidWebView.WebStorageHostApi)this.target, message, reply);
            return;
         default:
            GeneratedAndroidWebView.WebViewClientHostApi.b((GeneratedAndroidWebView.WebViewClientHostApi)this.target, message, reply);
            return;
      }
   }

   @Override
   public final void reply(Object result) {
      // Kind 14 goes to FileChooserParamsFlutterApi; every other kind goes to
      // WebViewClientFlutterApi, so target must be that API's Reply type.
      switch (this.kind) {
         case 14:
            GeneratedAndroidWebView.FileChooserParamsFlutterApi.a((GeneratedAndroidWebView.FileChooserParamsFlutterApi.Reply)this.target, result);
            return;
         default:
            GeneratedAndroidWebView.WebViewClientFlutterApi.f((GeneratedAndroidWebView.WebViewClientFlutterApi.Reply)this.target, result);
            return;
      }
   }
}
