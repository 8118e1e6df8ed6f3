/*
 * Runs one of five jobs selected by type, casting arg1 to arg3 to the types that case expects.
 * Type 0 releases a capture session from a TaskQueue. Type 1 loads app settings and gatekeepers,
 * refreshes their cached JSON in shared preferences and records the loading state. Types 2 and 3
 * finish login requests from a response bundle and route any errors to the request. Any other type
 * wraps a Flutter method call and submits it to a channel handler.
 */
package app.tasks2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import analytics.AnalyticsTracker;

import com.facebook.FacebookException;
import com.facebook.FacebookServiceException;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsInitTask implements Runnable {

    public final int type;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public SettingsInitTask(int type, Object arg1, Object arg2, Object arg3) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void run() {
        internal.AppSettings settingsResult = null;
        switch (type) {
            case 0:
                TaskQueue taskQueue = (TaskQueue) arg1;
                CaptureSession item = (CaptureSession) arg2;
                Runnable onDone = (Runnable) arg3;
                // Removing the session from pendingSessions first means it is no longer pending
                // while its release runs. onDone is added as a listener on the release future, so
                // it runs when the release completes, through AnalyticsTracker.directExecutor().
                taskQueue.pendingSessions.remove(item);
                taskQueue.releaseSession(item).addListener(onDone, AnalyticsTracker.directExecutor());
                return;

            case 1:
                Context context = (Context) arg1;
                String settingsKey = (String) arg2;
                String applicationId = (String) arg3;
                internal.AppSettingsManager manager = internal.AppSettingsManager.INSTANCE;
                // Settings live in one preferences file under settingsKey; mode 0 is
                // Context.MODE_PRIVATE.
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.facebook.internal.preferences.APP_SETTINGS", 0);
                String jsonString = sharedPreferences.getString(settingsKey, null);
                // The cached copy is parsed first and is the only source of settingsResult. A
                // missing or empty entry, or text that is not valid JSON, leaves it null.
                if (!internal.Utils.isNullOrEmpty(jsonString)) {
                    if (jsonString == null) {
                        throw new IllegalStateException("Required value was null.".toString());
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        // unreadable cached settings are skipped
                    }
                    if (jsonObject != null) {
                        internal.AppSettings s = internal.AppSettingsManager.parseSettings(applicationId, jsonObject);
                        settingsResult = s;
                    }
                }
                // A fresh query then overwrites the cached JSON under the same key, so the next
                // run reads the latest response; apply() writes in the background.
                JSONObject json = internal.AppSettingsManager.querySettings();
                internal.AppSettingsManager.parseSettings(applicationId, json);
                sharedPreferences.edit().putString(settingsKey, json.toString()).apply();
                internal.AppSettings fetchedSettings = settingsResult;
                if (fetchedSettings != null) {
                    String errorMessage = fetchedSettings.updateMessage;
                    // The update message is logged only while updateMessageShown is still false
                    // and the message is non-empty, and logging it sets the flag so it is not
                    // repeated.
                    if (!internal.AppSettingsManager.updateMessageShown && errorMessage != null && errorMessage.length() > 0) {
                        internal.AppSettingsManager.updateMessageShown = true;
                        Log.w(internal.AppSettingsManager.TAG, errorMessage);
                    }
                }
                // Gatekeepers follow the same fetch-and-store pattern, but in a separate
                // preferences file under a key built from applicationId, and they are parsed after
                // being stored.
                JSONObject gkJson = internal.GatekeeperManager.queryGatekeepers();
                Context sdkContext = sdk.SdkContext.getApplicationContext();
                String formatted = text.StringFormats.format(new Object[]{applicationId}, 1, "com.facebook.internal.APP_GATEKEEPERS.%s", "java.lang.String.format(format, *args)");
                sdkContext.getSharedPreferences("com.facebook.internal.preferences.APP_GATEKEEPERS", 0).edit().putString(formatted, gkJson.toString()).apply();
                internal.GatekeeperManager.parseGatekeepers(applicationId, gkJson);
                Context appContext = sdk.SdkContext.getApplicationContext();
                String appId = sdk.SdkContext.getApplicationId();
                // Automatic event logging needs the Application object; any other context type
                // only produces a warning.
                if (sdk.AutoLogSettings.isEnabled()) {
                    if (appContext instanceof Application) {
                        appevents.FlushScheduler.Companion.start((Application) appContext, appId);
                    } else {
                        Log.w(events.AutoLogging.TAG, "Automatic logging of basic events will not happen, because FacebookSdk.getApplicationContext() returns object that is not instance of android.app.Application. Make sure you call FacebookSdk.sdkInitialize() from Application class and pass application context.");
                    }
                }
                // The state is SUCCESS only if fetchedSettings holds an entry for applicationId
                // after the parses above, and ERROR otherwise. onLoadingFinished is called after
                // the state is set.
                internal.AppSettingsManager.loadingState.set(internal.AppSettingsManager.fetchedSettings.containsKey(applicationId) ? internal.AppSettingsManager.LoadingState.SUCCESS : internal.AppSettingsManager.LoadingState.ERROR);
                manager.onLoadingFinished();
                return;

            case 2:
                login.BundleLoginHandler request = (login.BundleLoginHandler) arg1;
                login.AuthClient.ModalData modalData = (login.AuthClient.ModalData) arg2;
                Bundle response = (Bundle) arg3;
                // processResponse and the success-path complete both run inside the try, so a
                // FacebookException from either ends in complete with a null bundle and the
                // exception.
                try {
                    request.processResponse(response, modalData);
                    request.complete(modalData, response, null);
                    return;
                } catch (FacebookException e3) {
                    request.complete(modalData, null, e3);
                    return;
                }

            case 3:
                login.NativeLoginHandler request2 = (login.NativeLoginHandler) arg1;
                login.AuthClient.ModalData modalData2 = (login.AuthClient.ModalData) arg2;
                Bundle response2 = (Bundle) arg3;
                // The FacebookServiceException catch has to stay ahead of the general
                // FacebookException catch, which would otherwise take it. It passes the error
                // type, the message and the numeric code as a string, e.g. 190 becomes "190". For
                // other failures only the message is passed, with null type and code.
                try {
                    request2.processResponse(response2, modalData2);
                    request2.handleSuccess(response2, modalData2);
                    return;
                } catch (FacebookServiceException e4) {
                    sdk.RequestError serviceErrorInfo = e4.l;
                    request2.handleFailure(modalData2, serviceErrorInfo.errorType, serviceErrorInfo.getErrorMessage(), String.valueOf(serviceErrorInfo.errorCode));
                    return;
                } catch (FacebookException e5) {
                    request2.handleFailure(modalData2, null, e5.getMessage(), null);
                    return;
                }

            default:
                MethodCall call = (MethodCall) arg1;
                MethodChannel.Result result = (MethodChannel.Result) arg2;
                channel.ChannelHandler handler = (channel.ChannelHandler) arg3;
                // The same MethodCallRequest is both submitted and carried inside the ChannelTask
                // of kind 4 that goes with it.
                requests.MethodCallRequest methodCallRequest = new requests.MethodCallRequest(call, result);
                handler.submit(methodCallRequest, new support.ChannelTask(handler, 4, methodCallRequest));
                return;
        }
    }
}
