package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import mallapi.MallApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Drives the app as a user starts it: the mall API stand-in, the launcher, and each screen the app opens. */
public final class AppDriver {

    private static MallApiServer server;

    private AppDriver() {
    }

    /** Stops the stand-in: each test class that starts it stops it, as Robolectric may load this class anew for the next. */
    public static synchronized void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** The mall API stand-in on the port of the app's base_url setting, started once per test class. */
    public static synchronized MallApiServer server() throws IOException {
        if (server == null) {
            Path res = Paths.get("src/main/res");
            server = MallApiServer.start(MallApiServer.portOf(res), res, Paths.get("stubs/mallapi/seed.json"));
        }
        return server;
    }

    /**
     * Gives the device this machine's free space, grants what a user grants at the permission prompts, then starts
     * the manifest's launcher activity.
     */
    public static Activity launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** As {@link #launch()}, with the intent that starts the launcher activity (a link's VIEW intent, as Android sends it). */
    public static Activity launch(Intent intent) throws Exception {
        STACK.clear();
        OUTSIDE.clear();
        File data = Environment.getDataDirectory();
        File disk = new File(".").getAbsoluteFile();
        ShadowStatFs.registerStats(data, (int) Math.min(Integer.MAX_VALUE, disk.getTotalSpace() / 4096),
                (int) Math.min(Integer.MAX_VALUE, disk.getFreeSpace() / 4096), (int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / 4096));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.CAMERA);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        return open(intent);
    }

    /** Creates, starts and shows the activity that the intent names, as the top of the back stack. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        Activity a = c.setup().get();
        STACK.push(new Screen(a, c, intent, -1));
        return a;
    }

    /** One activity of the back stack, with the request code it was started for (-1 for none). */
    private static final class Screen {
        final Activity activity;
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(Activity activity, ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.activity = activity;
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private static final Deque<Screen> STACK = new ArrayDeque<>();

    /**
     * Lets the app run (main looper, animations, background requests) as Android would: opens each activity it
     * starts, and when the top one finishes, goes back to the one below, hands it the result it asked for and resumes it. Stops
     * when the predicate holds for the top activity or the time runs out; returns the top activity.
     */
    public static Activity runUntil(Activity current, Predicate<Activity> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Screen top = STACK.peek();
            // Robolectric hands the started intents back newest first; they open in the order they were started.
            Deque<ShadowActivity.IntentForResult> started = new ArrayDeque<>();
            for (ShadowActivity.IntentForResult n; top != null && (n = shadowOf(top.activity).getNextStartedActivityForResult()) != null; )
                started.push(n);
            for (ShadowActivity.IntentForResult next : started) {
                if (isOwnScreen(next.intent)) {
                    open(next.intent);
                    Screen opened = STACK.pop();
                    STACK.push(new Screen(opened.activity, opened.controller, next.intent, next.requestCode));
                } else {
                    OUTSIDE.add(next.intent);
                }
            }
            if (!started.isEmpty()) continue;
            if (top != null && top.activity.isFinishing() && STACK.size() > 1) {
                STACK.pop();
                Screen below = STACK.peek();
                below.controller.pause();
                if (top.requestCode >= 0)
                    shadowOf(below.activity).receiveResult(top.intent, shadowOf(top.activity).getResultCode(), shadowOf(top.activity).getResultIntent());
                below.controller.resume();
                // the finished screen is then stopped and destroyed (its timers and polls end), as Android does
                top.controller.pause().stop().destroy();
                continue;
            }
            if (top != null && done.test(top.activity)) return top.activity;
            Thread.sleep(50);
        }
        return STACK.isEmpty() ? current : STACK.peek().activity;
    }

    /** Sets the screen's int meta-data to the integer resource's value, as a flavour's manifest would declare it. */
    public static void screenMetaData(Class<? extends Activity> screen, String key, int integerRes) {
        Application app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ActivityInfo info : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).activities)
            if (info.name.equals(screen.getName())) info.metaData.putInt(key, app.getResources().getInteger(integerRes));
    }

    /** The intents the app started that Android hands to another app (browser, dialer, store, maps, share sheet). */
    public static final List<Intent> OUTSIDE = new ArrayList<>();

    private static boolean isOwnScreen(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Intent resolved = intent.getComponent() != null ? intent : null;
        if (resolved == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) return false;
            resolved = new Intent(intent).setClassName(app, info.activityInfo.name);
            intent.setComponent(resolved.getComponent());
        }
        return app.getPackageName().equals(resolved.getComponent().getPackageName());
    }

    /** The start as a user meets it: the launcher, the first-access introduction passed with "Mais tarde" where it shows, then home. */
    public static Activity home() throws Exception {
        server();
        Activity a = runUntil(launch(), x -> x instanceof br.com.ralratro.mobitsplaza.InstrucoesContaActivity
                || x instanceof br.com.ralratro.mobitsplaza.app.DestaquesActivity, 60000);
        if (a instanceof br.com.ralratro.mobitsplaza.InstrucoesContaActivity) click(a, "Mais tarde");
        return runUntil(a, x -> x instanceof br.com.ralratro.mobitsplaza.app.DestaquesActivity, 30000);
    }

    /** Runs the app until a shown text of the top activity contains the text; returns the top activity. */
    public static Activity waitForText(Activity current, String text, long millis) throws Exception {
        return runUntil(current, a -> visibleText(a).stream().anyMatch(t -> t.contains(text)), millis);
    }

    /** Opens the screen's side menu (the drawer), as a user's swipe or the toolbar's menu button does. */
    public static void openDrawer(Activity activity) {
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        if (drawer == null) throw new AssertionError("no drawer on " + activity);
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the edit field with the id, as a user does. */
    public static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        if (field == null) throw new AssertionError("no field " + activity.getResources().getResourceEntryName(id) + " on " + activity);
        field.setText(text);
    }

    /**
     * Logs in from the screen shown, as a user does: the drawer header's "Entrar" (or a login gate's sign-up screen),
     * "Entrar", then the e-mail or CPF and password; returns the top activity once the sign-up screens have closed.
     */
    public static Activity logIn(Activity current, String login, String password) throws Exception {
        if (!(current instanceof br.com.ralratro.mobitsplaza.CadastrarContaActivity)) {
            openDrawer(current);
            click(current, "Entrar");
            current = runUntil(current, a -> a instanceof br.com.ralratro.mobitsplaza.CadastrarContaActivity, 10000);
        }
        click(current, "Entrar");
        current = runUntil(current, a -> a instanceof br.com.ralratro.mobitsplaza.EntrarContaActivity, 10000);
        type(current, R.id.entrar_conta_email, login);
        type(current, R.id.entrar_conta_senha, password);
        click(current, "Entrar");
        return runUntil(current, a -> !(a instanceof br.com.ralratro.mobitsplaza.EntrarContaActivity
                || a instanceof br.com.ralratro.mobitsplaza.CadastrarContaActivity), 20000);
    }

    /** Presses the shown view whose text is the label, as a user does. */
    public static void click(Activity activity, String label) {
        View v = find(activity.getWindow().getDecorView(), label);
        Dialog dialog = shownDialog(activity);
        if (v == null && dialog != null) v = find(dialog.getWindow().getDecorView(), label);
        if (v == null) throw new AssertionError("no \"" + label + "\" on " + visibleText(activity));
        v.performClick();
    }

    /** Taps the shown view whose text is the label as a finger does: see {@link #tap(Activity, View)}. */
    public static void tap(Activity activity, String label) {
        View v = find(activity.getWindow().getDecorView(), label);
        if (v == null) throw new AssertionError("no \"" + label + "\" on " + visibleText(activity));
        tap(activity, v);
    }

    /**
     * Taps the view as a finger does (for list, carousel and menu items, which take touches, not clicks): scrolls it
     * into sight, then sends a touch down and up at its centre through the window.
     */
    public static void tap(Activity activity, View v) {
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    /** The text of every shown TextView (buttons included) of the activity's window, then of a dialog it shows. */
    public static List<String> visibleText(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = shownDialog(activity);
        if (dialog != null) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /** The newest dialog that the activity shows: a dialog is drawn over the screen whose window it belongs to. */
    private static Dialog shownDialog(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context c = shown.get(i).getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (shown.get(i).isShowing() && c == activity) return shown.get(i);
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps a posted notification: sends its PendingIntent and returns the activities it starts, bottom first. */
    public static List<Intent> tapNotification(android.app.Notification n) throws Exception {
        n.contentIntent.send();
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.add(0, i);
        return started;
    }

    /** Asserts that the started activities are the screens given, bottom first. */
    public static void assertStack(List<Intent> stack, Class<?>... screens) {
        org.junit.Assert.assertEquals(stack.toString(), screens.length, stack.size());
        for (int i = 0; i < screens.length; i++) org.junit.Assert.assertEquals(screens[i].getName(), stack.get(i).getComponent().getClassName());
    }
}
