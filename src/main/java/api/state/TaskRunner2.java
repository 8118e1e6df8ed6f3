/*
 * One Runnable carries several deferred jobs and picks one by kind on whatever thread runs it.
 * Kind 0 finishes sign-in, 1 sets or clears a conditional property, 2 builds a conditional
 * property from a Bundle and sends it, 3 applies an enabled flag, 4 sends consent settings, and 5
 * notifies a completion listener. Every other kind sets up camera use cases. Each kind casts owner
 * and data to the types it expects, so a mismatch throws ClassCastException.
 */
package api.state;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;
import android.util.Size;

import com.google.android.gms.common.api.Scope;

import analysis.FrameAnalyzer;
import analytics.Analytics;
import cameraconfig.AnalysisConfig;
import cameraconfig.ImageOutputOptions;
import cameraconfig.OptionsMerger;
import cameraconfig.PreviewConfig;
import cameracore.AnalysisUseCase;
import cameracore.AnalyzerAdapter;
import cameracore.AnalyzerHolder;
import cameracore.Message2;
import cameracore.PreviewUseCase;
import app.tasks2.DispatchTask;
import common.ConnectionOutcome;
import commoninternal.Checks;
import commoninternal.RemoteAccountAccessor;
import commoninternal.RemoteAccountAccessorProxy;
import executors.ScanExecutor;
import measurement.AppInfo;
import measurement.ConditionalProperty;
import measurement.EventParcel;
import measurement.MeasurementFrontend;
import measurement.MeasurementHost;
import measurement.ServiceBinderStub;
import measurement.ServiceConnector;
import measurement.UserAttribute;
import scanner.CameraScanner;
import scanner.CameraSetupCallback;
import signin.SignInReply;
import tasks.CompletionDispatcher;
import tasks.CompletionListener;
import tasks.PendingTask;

import java.util.Objects;
import java.util.Set;

public final class TaskRunner2 implements Runnable {
    /**
     * Kinds 0 to 5 have their own cases; any other value, including the 6 set by the camera
     * constructor, takes the camera branch.
     */
    public final int kind; 
    public final Object owner;
    public final Object data;


    public TaskRunner2(Object o, int r, Object d){
        kind = r;
        owner = o;
        data = d;
    }


    /**
     * owner becomes w and data becomes r, the reverse of the parameter order, to match the casts
     * in the camera branch.
     */
    public TaskRunner2(CameraSetupCallback r, androidx.camera.lifecycle.c_2 w){
        kind = 6;
        data = r;
        owner = w;
    }


    @Override
    public final void run(){
        switch (kind) {
        case 0: { // SignInConnector.onSignInComplete
            var o = (SignInConnector)owner;
            var d = (SignInReply)data;

            // A failed sign-in goes straight to the tracker; a successful one must also carry a
            // successful account resolution.
            var outcome = d.outcome;
            if (outcome.isSuccessful()) {
                var resolution = d.accountResolution;
                Checks.checkNotNull(resolution);
                var resolutionOutcome = resolution.outcome;
                // Sign-in succeeded but account resolution failed. The resolution outcome is
                // reported as the failure, and the session is disconnected here before returning
                // early.
                if (!resolutionOutcome.isSuccessful()) {
                    String valueOf = String.valueOf(resolutionOutcome);
                    var e = new Exception();
                    Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(valueOf), e);
                    ((ClientConnectionTracker)o.callbacks).onSignInFailed(resolutionOutcome);
                    o.client.disconnect();
                    return;
                } else {
                    // Prefer a local accessor implementation, otherwise wrap the binder in a proxy
                    RemoteAccountAccessor accessor = null;
                    // A null binder leaves accessor null, which the check below turns into a
                    // failure with outcome 4.
                    IBinder binder = resolution.accessorBinder;
                    if (binder != null) {
                        // queryLocalInterface returns the in-process implementation when there is
                        // one; otherwise the binder is wrapped in a proxy for cross-process calls.
                        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        if (localInterface instanceof RemoteAccountAccessor) {
                            accessor = (RemoteAccountAccessor)localInterface;
                        } else {
                            accessor = new RemoteAccountAccessorProxy(binder);
                        }
                    }
                    Set<Scope> scopes = o.scopes;
                    ClientConnectionTracker tracker = (ClientConnectionTracker)o.callbacks;
                    if (accessor != null && scopes != null) {
                        tracker.accountAccessor = accessor;
                        tracker.scopes = scopes;
                        // If the service is not ready yet, the accessor and scopes stay on the
                        // tracker and nothing is sent from here.
                        if (tracker.serviceReady) {
                            tracker.client.o(accessor, scopes);
                        }
                    } else {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        tracker.onSignInFailed(new ConnectionOutcome(4));
                    }
                }
            } else {
                ((ClientConnectionTracker)o.callbacks).onSignInFailed(outcome);
            }
            // Each path except the early return reaches this point, so the session is disconnected
            // exactly once per reply.
            o.client.disconnect();
            return;
        }

        case 1: { // ServiceBinderStub
            var w = (ServiceBinderStub)owner;
            var s = (ConditionalProperty)data;

            w.manager.ensureInitialized();
            // A null attribute value clears the property; any other value sets it. In both cases
            // an app unknown to findAppInfo leaves the property untouched.
            if (s.attribute.getValue() == null) {
                var u = w.manager;
                // Acts as a null check on the manager before it is used.
                u.getClass();
                String str = s.appId;
                Checks.checkNotNull(str);
                var d = u.findAppInfo(str);
                if (d != null) u.clearConditionalProperty(s, d);
            } else {
                var u = w.manager;
                u.getClass();
                String str = s.appId;
                Checks.checkNotNull(str);
                var d = u.findAppInfo(str);
                if (d != null) u.setConditionalProperty(s, d);
            }
            return;
        }

        case 2: { // MeasurementFrontend
            var r = (MeasurementFrontend)owner;
            var b = (Bundle)data;

            // The frontend must be initialized and this must run on its worker thread.
            r.checkOnWorkerThread();
            r.checkInitialized();
            Checks.checkNotNull(b);

            String str1 = b.getString("name");
            String str3 = b.getString("origin");
            // Name and origin must be non-empty and a value must be present; these checks throw
            // before anything is built.
            Checks.checkNotEmpty(str1);
            Checks.checkNotEmpty(str3);
            Checks.checkNotNull(b.get("value"));

            if (!((MeasurementHost)r.host).isEnabled()) {
                ((MeasurementHost)r.host).logger().info.log("Conditional property not set since app measurement is disabled");
                return;
            }

            var obj = b.get("value");
            long millis = b.getLong("triggered_timestamp");
            // The triggered timestamp becomes the attribute's time; Bundle.getLong yields 0 when
            // the key is absent.
            UserAttribute attribute = new UserAttribute(millis, obj, str1, str3);

            EventParcel triggeredEvent, timedOutEvent, expiredEvent;
            // If any of the three events fails to build, the whole property is dropped silently
            // and nothing is sent.
            try {
                triggeredEvent = ((MeasurementHost)r.host).utils().createEvent( b.getString("app_id"), b.getString("triggered_event_name"), b.getBundle("triggered_event_params"), str3, 0L, true );
                timedOutEvent = ((MeasurementHost)r.host).utils().createEvent( b.getString("app_id"), b.getString("timed_out_event_name"), b.getBundle("timed_out_event_params"), str3, 0L, true );
                expiredEvent = ((MeasurementHost)r.host).utils().createEvent( b.getString("app_id"), b.getString("expired_event_name"), b.getBundle("expired_event_params"), str3, 0L, true );
            } catch (IllegalArgumentException e) {
                return;
            }

            // The arguments are positional: the timed-out event follows the trigger event name,
            // and the triggered event follows the trigger timeout.
            ConditionalProperty app = new ConditionalProperty( 
                b.getString("app_id"),
                str3,
                attribute,
                b.getLong("creation_timestamp"),
                false,
                b.getString("trigger_event_name"),
                timedOutEvent,
                b.getLong("trigger_timeout"),
                triggeredEvent,
                b.getLong("time_to_live"),
                expiredEvent
            );

            ((MeasurementHost)r.host).serviceClient().sendConditionalProperty(app);
            return;
        }

        // Passes data as the enabled flag together with true.
        case 3: { // MeasurementFrontend
            ((MeasurementFrontend)owner).applyEnabledState((Boolean)data, true);
            return;
        }

        case 4: { // ServiceConnector
            var h = (ServiceConnector)owner;
            var d = (AppInfo)data;

            var service = h.service;
            // With no bound service, the settings are logged as unsent and not retried here.
            if (service == null) {
                ((MeasurementHost)h.host).logger().error.log("Failed to send consent settings to service");
                return;
            }

            // The call is recorded only after a successful send; a RemoteException skips the
            // record and is logged.
            try {
                Checks.checkNotNull(d);
                service.sendConsentSettings(d);
                ((ServiceConnector)owner).recordServiceCall();
            } catch (RemoteException e) {
                ((MeasurementHost)h.host).logger().error.logWithValue("Failed to send consent settings to the service", e);
            }
            return;
        }

        case 5: { // CompletionDispatcher
            var p = (CompletionDispatcher)owner;
            var r = (PendingTask)data;

            // The listener is read and called while holding p.lock; if no listener is set, the
            // notification is dropped.
            synchronized(p.lock) {
                CompletionListener listener = p.listener;
                if (listener != null) {
                    listener.onComplete(r);
                }
            }
            return;
        }

        default: { // CameraSetupCallback, androidx.camera.lifecycle.c_2
            // The camera constructor stored the lifecycle object as owner and the callback as
            // data.
            var t = (androidx.camera.lifecycle.c_2)owner;
            var u = (CameraSetupCallback)data;
            t.c();
            Objects.requireNonNull(u.scanner.settings);
            Objects.requireNonNull(u.scanner.settings);

            // Both the analysis and preview use cases request this 480 by 360 target resolution.
            Size size = new Size(480,360);

            AnalysisUseCase.Builder builder1 = new AnalysisUseCase.Builder();
            builder1.options.insert(ImageOutputOptions.TARGET_RESOLUTION, size);
            builder1.options.insert(AnalysisConfig.BACKPRESSURE_STRATEGY, 0);
            // retrieve throws IllegalArgumentException for an option that is not set
            Object aspectRatio = null;
            try {
                aspectRatio = builder1.options.retrieve(ImageOutputOptions.TARGET_ASPECT_RATIO);
            } catch (IllegalArgumentException e) {}
            // Setting both a resolution and an aspect ratio is rejected. Since only the resolution
            // was inserted above, this throws only if the builder already held an aspect ratio.
            if (aspectRatio != null) {
                Object resolution = null;
                try {
                    resolution = builder1.options.retrieve(ImageOutputOptions.TARGET_RESOLUTION);
                } catch (IllegalArgumentException e) {}
                if (resolution != null) {
                    throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
                }
            }

            Object defaultAnalysisConfig = AnalysisUseCase.DEFAULT_CONFIG;

            OptionsMerger options = OptionsMerger.from(builder1.options);
            AnalysisUseCase analysisUseCase = new AnalysisUseCase(new AnalysisConfig(options));

            CameraScanner cameraScanner = u.scanner;
            ScanExecutor surfaceProvider = cameraScanner.analysisExecutor;
            FrameAnalyzer a = cameraScanner.analyzer;

            // The adapter and the scanner's analysis executor are installed under the holder's own
            // lock, nested inside the use case's analyzer lock.
            synchronized (analysisUseCase.analyzerLock) {
                AnalyzerHolder holder = analysisUseCase.analyzerHolder;  
                AnalyzerAdapter adapter = new AnalyzerAdapter(analysisUseCase, 0, a);
                synchronized (holder.lock) {
                    holder.analyzer = adapter;
                    holder.executor = surfaceProvider;
                }
                // Only the first analyzer, while currentAnalyzer is still null, moves the use case
                // to state 1 and notifies; a replacement does not.
                if (analysisUseCase.currentAnalyzer == null) {
                    analysisUseCase.state = 1;
                    analysisUseCase.notifyStateChanged();
                }
                analysisUseCase.currentAnalyzer = a;
            }


        // Preview is built only while the scanner holds a reference whose target is still present.
        var surfaceRef = u.scanner.surfaceProviderRef;
        if (surfaceRef != null && surfaceRef.get() != null) {
           
            PreviewUseCase.Builder builder = new PreviewUseCase.Builder();

            builder.options.insert(ImageOutputOptions.TARGET_RESOLUTION, size);

            Object previewAspectRatio = null;
            try {
                previewAspectRatio = builder.options.retrieve(ImageOutputOptions.TARGET_ASPECT_RATIO);
            } catch (IllegalArgumentException e) {}
            if (previewAspectRatio != null) {
                Object previewResolution = null;
                try {
                    previewResolution = builder.options.retrieve(ImageOutputOptions.TARGET_RESOLUTION);
                } catch (IllegalArgumentException e) {}
                if (previewResolution != null) {
                    throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
                }
            }

            Object defaultPreviewConfig = PreviewUseCase.DEFAULT_CONFIG;
            Object previewDefaults = PreviewConfig.PREVIEW_DEFAULTS;
            
            var analyzer = new PreviewUseCase(new PreviewConfig(OptionsMerger.from(builder.options)));

            // The reference is read again here, so it may now be null even though the check above
            // passed; the null case sets state 2.
            PreviewUseCase.MessageSink sink = (PreviewUseCase.MessageSink)u.scanner.surfaceProviderRef.get();
            var defaultExecutor = PreviewUseCase.DEFAULT_EXECUTOR;
            Analytics.checkThread();

            if (sink == null) {
                analyzer.surfaceProvider = null;
                analyzer.state = 2;
                analyzer.notifyStateChanged();
            } else {
                analyzer.surfaceProvider = sink;
                analyzer.surfaceProviderExecutor = defaultExecutor;
                analyzer.state = 1;
                analyzer.notifyStateChanged();

                // A request queued before the provider existed is handed to it on its executor as
                // a DispatchTask of kind 2 and then marked sent. With no queued request but an
                // attached resolution, the session config is rebuilt and reset instead.
                boolean flag = analyzer.hasUnsentRequest;
                Message2 msg;
                PreviewUseCase.MessageSink iface;
                if (flag) {
                    msg = analyzer.pendingRequest;
                    iface = analyzer.surfaceProvider;
                    // If either the provider or the queued request is missing, the request stays
                    // unsent for a later attempt.
                    if (iface != null && msg != null) {
                        analyzer.surfaceProviderExecutor.execute(new DispatchTask(iface, 2, msg));
                        flag = true;
                    } else {
                        flag = false;
                    }
                    if(flag){
                        analyzer.onRequestSent();
                        analyzer.hasUnsentRequest = false;
                    }
                } else if(analyzer.attachedResolution != null) {
                    analyzer.sessionConfig = analyzer.createPipeline(analyzer.cameraId(), (PreviewConfig)analyzer.currentConfig, analyzer.attachedResolution).build();
                    analyzer.notifyReset();
                }
            }
            CameraScanner.LOG.debug("bind to lifecycle");

            // Passes the scanner, its camera selector and both use cases to t.a, then sets the
            // scanner state to 1.
            t.a(u.scanner, u.scanner.cameraSelector, analyzer, analysisUseCase);
            u.scanner.setState(1);
        }
        else{
            var currentRef = u.scanner.surfaceProviderRef;
            // A reference that exists but is empty means the provider was destroyed; this is
            // reported to the callback as a failure and nothing is passed on. With no reference at
            // all, only the analysis use case is passed on.
            if (currentRef != null && currentRef.get() == null) {
                
                var e = new IllegalStateException("The SurfaceProvider has been destroyed.");
                u.onFailure(e);
            } else {
                t.a(u.scanner, u.scanner.cameraSelector, analysisUseCase);
                u.scanner.setState(1);
            }
        }
        return;
        }
        }
    }
}
