/*
 * Runnable that performs one of several small tasks chosen by an int kind, with a payload whose
 * type depends on that kind. Kind 0 cancels a notification at most once per process, 1 reports a
 * sign-in failure, 2 signals a measurement service disconnect, and any other kind times out an
 * intent request.
 */
package api.state;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import measurement.MeasurementConnection;
import measurement.MeasurementRuntime;
import measurement.MeasurementServiceClient;
import messaging.IntentDispatcher;
import services.ConnectionStatus;
import services.ServiceAvailability;
import services.ServiceFlags;

public final class TaskRunner implements Runnable {

    public final Object payload;
    public final int kind;

    public TaskRunner(final int kind, final Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        // The payload is cast according to kind, so a payload of the wrong type throws
        // ClassCastException.
        switch (kind) {
            case 0: {
                ConnectingState state = (ConnectingState) payload;
                ServiceAvailability availability = state.availability;
                Context context = state.context;
                // getClass throws if availability is null, before any work is done.
                availability.getClass();
                // Cancels the availability notification only once.
                if (!ServiceFlags.notificationCancelled.getAndSet(true)) {
                    try {
                        // "notification" is the value of Context.NOTIFICATION_SERVICE; a null
                        // manager or a SecurityException is ignored.
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                        if (notificationManager != null) {
                            notificationManager.cancel(10436);
                        }
                    } catch (SecurityException e) {}
                }
                break;
            }
            // Kind 1 needs a SignInClientHolder whose callback is a ClientConnectionTracker, and
            // it reports status 4 as the failure.
            case 1:
                ((ClientConnectionTracker) ((SignInClientHolder) payload).callback).onSignInFailed(new ConnectionStatus(4));
                break;
            case 2: {
                // Kind 2 builds the component name for the measurement service from the runtime's
                // context and passes it to the disconnect handler.
                MeasurementServiceClient client = ((MeasurementConnection) payload).client;
                Context context = ((MeasurementRuntime) client.runtime).context;
                ((MeasurementRuntime) ((MeasurementConnection) payload).client.runtime).getClass();
                MeasurementServiceClient.handleServiceDisconnected(client,
                        new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"));
                break;
            }
            // Any other kind logs a warning and completes the request with null, so anything
            // waiting on it is released.
            default: {
                final IntentDispatcher.Request job = (IntentDispatcher.Request) payload;
                String action = job.intent.getAction();
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + action + " App may get closed.");
                job.completion.complete(null);
            }
        }
    }
}
