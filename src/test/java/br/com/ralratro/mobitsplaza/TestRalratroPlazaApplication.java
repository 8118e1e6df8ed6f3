package br.com.ralratro.mobitsplaza;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The manifest's application as Android runs it: Android creates the content providers that the manifest
 * declares (Facebook's SDK initialises itself in one) between attachBaseContext and Application.onCreate;
 * Robolectric doesn't, so this host does it there. Robolectric picks this class by its name (Test + the manifest's application).
 */
public class TestRalratroPlazaApplication extends RalratroPlazaApplication {
    private static boolean started;

    /** Robolectric's context has no application context until onCreate; Android's is this application. */
    @Override
    public Context getApplicationContext() {
        Context context = super.getApplicationContext();
        return context != null ? context : this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Android runs the app in a process named after its package, unless the manifest names another (WorkManager
        // runs work at once only in that default process).
        if (base.getApplicationInfo().processName == null) base.getApplicationInfo().processName = base.getPackageName();
        org.robolectric.shadows.ShadowApplication.setProcessName(base.getApplicationInfo().processName);
        try {
            // Android has no content handlers of its own: URLConnection.getContent() answers the body's stream for
            // every type (the JVM would decode an image/png into an ImageProducer). Set once per JVM.
            java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
                @Override
                public Object getContent(java.net.URLConnection c) throws java.io.IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // an earlier test's application set it
        }
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
                try {
                    ((ContentProvider) Class.forName(p.name).getDeclaredConstructor().newInstance()).attachInfo(this, p);
                } catch (IllegalStateException alreadyInitialised) {
                    // A device starts the process once; tests start the application again in the same process,
                    // where a library that keeps its state in statics refuses a second initialisation.
                    if (!started) throw alreadyInitialised;
                }
            }
            if (started) {
                // WorkManager keeps the first application it was given (its initializer ran once per process): hand it this one
                androidx.work.Configuration configuration = new androidx.work.Configuration.Builder().build();
                androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(this, configuration,
                        new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(configuration.getTaskExecutor())));
            }
            started = true;
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
