/*
 * Implements several unrelated callback interfaces in one class, with the int fixed at
 * construction choosing what c(boolean) and reply(Object) do. In c, mode 1 registers three more
 * callbacks under report keys, mode 2 rebuilds two shared rule lists on g6.a_2 from settings JSON,
 * and any other mode starts a repeating 500 ms task the first time a shared flag is found false.
 * reply forwards its argument to one of seven webview handlers chosen by mode. The JsonReader,
 * factory and view-visitor methods ignore mode and delegate directly.
 */
package app.scanner;

import android.content.Context;
import android.util.JsonReader;
import android.view.View;

import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;
import io.flutter.plugins.webviewflutter.JavaScriptChannel;
import io.flutter.plugins.webviewflutter.WebChromeClientFlutterApiImpl;
import io.flutter.plugins.webviewflutter.WebViewClientFlutterApiImpl;
import io.flutter.plugins.webviewflutter.WebViewClientHostApiImpl;
import io.flutter.util.ViewUtils;

import j6.l0_2;
import j6.r_2;
import j6.u_2;
import j6.v_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import u5.k0_2;

import app.camera.Detector;

import wd.g_2;
import wd.j_2;

import app.callbacks.CameraSessionImpl;
import app.callbacks.BaseActivity2;

// One class serving several callbacks; mode selects which one an instance stands for.
public final class CallbackDispatcher implements
        Detector.Callback, r_2.a_2,
        tb.a_2.a_3, j_2,
        GeneratedAndroidWebView.JavaScriptChannelFlutterApi.Reply,
        GeneratedAndroidWebView.PermissionRequestFlutterApi.Reply,
        GeneratedAndroidWebView.WebViewFlutterApi.Reply,
        GeneratedAndroidWebView.WebViewClientFlutterApi.Reply,
        ViewUtils.ViewVisitor
{
    /**
     * Read only by c and reply, each of which sends values outside its own cases to its default
     * branch, so mode 6 runs c's default branch but reply's JavaScriptChannel branch.
     */
    public final int mode;
    
    public CallbackDispatcher(int mode) {
        this.mode = mode;
    }
    
    @Override
    public void c(final boolean b) {
        switch (mode) {
            case 1: {
                final u5.r_2 sdk = u5.r_2.a;
                if (b && k0_2.a()) {
                    final r_2 featureManager = r_2.a;
                    r_2.a(new CameraSessionImpl(3), r_2.b_2.CrashReport);
                    r_2.a(new BaseActivity2(5), r_2.b_2.ErrorReport);
                    // Mode 3 is not a case in c, so this instance takes the default branch when
                    // its own c is called.
                    r_2.a(new CallbackDispatcher(3), r_2.b_2.AnrReport);
                }
                return;
            }
            case 2: {
                if (b) {
                    g6.a_2.b = true;
                    final g6.a_2 restrictiveData = g6.a_2.a;
                    try {
                        final v_2 settingsManager = v_2.a;
                        // Settings are fetched with false as the second argument; a null result,
                        // or a null or empty m, leaves both lists as they were.
                        final u_2 settings = v_2.f(u5.r_2.b(), false);
                        if (settings != null) {
                            final String m = settings.m;
                            if (m != null && m.length() != 0) {
                                final JSONObject jsonObject = new JSONObject(m);
                                // Both lists are cleared only after m has parsed as JSON, so
                                // unparseable m keeps the previous rules; an exception later in
                                // the loop is swallowed below and leaves the lists partly rebuilt.
                                g6.a_2.d.clear();
                                g6.a_2.e.clear();
                                final Iterator keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    final String s = (String)keys.next();
                                    final JSONObject jsonObject2 = jsonObject.getJSONObject(s);
                                    if (jsonObject2 == null) {
                                        continue;
                                    }
                                    final JSONObject optJSONObject = jsonObject2.optJSONObject("restrictive_param");
                                    ve.j_2.d("key", s);
                                    final g6.a_2.a_3 rule = new g6.a_2.a_3(s, new HashMap());
                                    // A key becomes a rule in d only with a restrictive_param
                                    // object, which l0_2.i turns into rule.b; it joins e only when
                                    // process_event_name is present, so a key can land in either
                                    // list, both or neither. Example:
                                    // {"purchase":{"process_event_name":1}} adds purchase to e
                                    // alone.
                                    if (optJSONObject != null) {
                                        rule.b = l0_2.i(optJSONObject);
                                        g6.a_2.d.add(rule);
                                    }
                                    if (jsonObject2.has("process_event_name")) {
                                        g6.a_2.e.add(rule.a);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex) {}
                }
                return;
            }
            default: {
                if (b) {
                    final AtomicBoolean started = m6.c_2.a;
                    synchronized (m6.c_2.class) {
                        // getAndSet inside the class lock lets only the caller that flips the flag
                        // from false run this block; later calls with b true do nothing while the
                        // flag stays true.
                        if (!m6.c_2.a.getAndSet(true)) {
                            final u5.r_2 sdk = u5.r_2.a;
                            if (k0_2.a()) {
                                m6.c_2.a();
                            }
                            // Runs m6.a_2.d on m6.a_2.b at once and then every 500 ms.
                            m6.a_2.b.scheduleAtFixedRate(m6.a_2.d,
                                (long)0, (long)500, TimeUnit.MILLISECONDS);
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public Object a(JsonReader jsonReader) {
        return tb.a_2.b(jsonReader);
    }

    @Override
    public g_2 d(Context context, wd.a_2 listener) {
        return new wd.f(context, listener);
    }

    @Override
    public void reply(Object action) {
        // Every branch casts to Void, whose only value is null, so action must be null or the cast
        // throws ClassCastException.
        switch (this.mode) {
            case 6:
                JavaScriptChannel.a((Void) action);
                break;
            case 7:
                WebChromeClientFlutterApiImpl.d((Void) action);
                break;
            case 8:
                WebViewClientFlutterApiImpl.m((Void) action);
                break;
            case 9:
                WebViewClientFlutterApiImpl.k((Void) action);
                break;
            case 10:
                WebViewClientHostApiImpl.WebViewClientCompatImpl.f((Void) action);
                break;
            case 11:
                WebViewClientHostApiImpl.WebViewClientImpl.b((Void) action);
                break;
            default:
                WebViewClientHostApiImpl.WebViewClientImpl.d((Void) action);
                break;
        }
    }

    @Override
    public boolean run(View view) {
        return ViewUtils.a(view);
    }
}
