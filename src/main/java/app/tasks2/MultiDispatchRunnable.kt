/*
 * Runs one of several deferred actions chosen by `caseId`, with both a `target` and an `argument`
 * cast to the types the chosen branch expects. The branches cover camera session bookkeeping,
 * releasing surfaces, stopping an executor and its handler thread, and sizing a surface for a
 * request. Others flush events, upload a UI component tree, finish a scheduled job, supply a
 * deferred value or return a result. The upload branch shares `IndexingState` with the session
 * check elsewhere and keeps the last sent tree's digest on the `IndexingScheduler` argument, so
 * unchanged trees are not re-sent.
 */
package app.tasks2

import android.app.job.JobParameters
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.util.Log
import android.view.Surface
import androidx.camera.view.n_2
import appevents.FlushScheduler
import cameracore.Logger
import cameracore.RunnableController
import cameracore.ShutdownExecutor
import cameracore.SurfaceRequest
import cameracore.UseCase
import cameraimpl.CaptureSessionMap
import cameraimpl.SessionEvent
import cameraimpl.SessionListener
import codeless.IndexingRequestCallback
import codeless.IndexingScheduler
import codeless.IndexingState
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import components.DeferredProvider
import futures.ResultHolder
import inject.Deferred
import inject.ValueProvider
import org.json.JSONException
import plugin.MethodChannelMapBuilder
import processing.ResultProcessor
import sdk.AccessToken
import sdk.GraphRequest
import sdk.LogCategory
import sdk.SdkContext
import sdkinternal.HashUtil
import sdkinternal.SdkLogger
import java.util.Locale
import java.util.UUID

/**
 * Unlike `DispatchRunnable`, the constructor takes `target` first and `caseId` second. `argument`
 * may be null only where the branch accepts it, as in the `else` branch, which passes it through
 * unchanged.
 */
class MultiDispatchRunnable(val target: Any, val caseId: Int, val argument: Any?) : Runnable {
    override fun run() {
        when (caseId) {
            0 -> {val t=target as SessionListener
                t.onSessionEvent(argument as SessionEvent)}1 -> {
                val controller = target as CameraImpl
                val useCase = argument as UseCase
                controller.log("Use case $useCase ACTIVE")
                try {
                    val config = useCase.config
                    val captureSessionMap = controller.sessionMap
                    // The key is built from `id()` and `hashCode()` the same way at both lookup
                    // and `put`, so the two stay consistent. An entry is created on first
                    // activation and reused afterwards.
                    val key = useCase.id() + useCase.hashCode()
                    var activeEntry = captureSessionMap.attachments[key]
                    if (activeEntry == null) {
                        activeEntry = CaptureSessionMap.ActiveEntry(config)
                        captureSessionMap.attachments[key] = activeEntry
                    }
                    activeEntry.active = true
                    controller.sessionMap.put(useCase.id() + useCase.hashCode(), useCase.config)
                    controller.updateActive()
                } catch (e: NullPointerException) {
                    controller.log("Failed to set already detached use case active")
                }
            }2 -> {val t=target as Surface
                val argument2=argument as SurfaceTexture
                // The `Surface` is released before the `SurfaceTexture` it was created over.
                t.release()
                argument2.release()
                }3 -> {val t=target as CameraCaptureProcessor
                val argument2=argument as CameraSession
                val cameraDeviceTracker: CameraDeviceTracker = t.tracker
                // The closed session leaves both the active and pending collections under the
                // tracker's lock. The callback then runs after the lock is released.
                synchronized(cameraDeviceTracker.lock) {
                    cameraDeviceTracker.sessions.remove(t)
                    cameraDeviceTracker.pendingSessions.remove(t)
                }
                t.callback.onSessionClosed(argument2)}4 -> {val t=target as ResultProcessor
                t.process(argument as ResultHolder.FlutterResult)}5 -> {val t=target as RunnableController
                val argument2=argument as ResultHolder.FlutterResult
                // Nothing happens when `handlerThread` is null, and the result is then never set.
                if (t.handlerThread!=null) {
                    val executor = t.executor
                    if (executor is ShutdownExecutor) {
                        val sde = executor
                        // The `isShutdown()` check and the `shutdown()` call share the executor's
                        // lock, so concurrent callers shut it down only once.
                        synchronized (sde.lock) {
                            if (!sde.executorService.isShutdown()) {
                                sde.executorService.shutdown()
                            }
                        }
                    }
                    t.handlerThread.quit()
                    // Completing the result with null signals that the executor and thread have
                    // been told to stop.
                    argument2.set(null)
                }}6 -> {val t=target as n_2
                val argument2=argument as SurfaceRequest

                val cornerProcessor = t.e
                cornerProcessor.a()
                cornerProcessor.b = argument2
                val resolution = argument2.resolution
                cornerProcessor.a = resolution
                cornerProcessor.d = false
                // The holder is given a fixed size matching the request only when `b()` returns
                // false. For example, a 1920x1080 request fixes the holder at 1920x1080.
                if (!cornerProcessor.b()) {
                    Logger.debug("SurfaceViewImpl")
                    t.d.holder.setFixedSize(
                        resolution.width, resolution.height
                    )
                }
                }7 -> {val t=target as String
                val argument2=argument as Bundle
                val context = SdkContext.applicationContext()
                // A new `FlushScheduler` is built on every run and flushes the given bundle for
                // the string `target`.
                val flushScheduler = FlushScheduler(context, null)
                flushScheduler.flush(argument2, t)}8 -> {val t=target as String
                val argument2=argument as IndexingScheduler
                // The tree is uploaded only when its MD5 digest cannot be computed or differs from
                // the last successfully sent digest, so an identical tree is skipped.
                val treeDigest = HashUtil.digest("MD5", t.toByteArray(Charsets.UTF_8))
                val accessToken = AccessToken.current
                if (treeDigest == null || treeDigest != argument2.previousDigest) {
                    val applicationId = SdkContext.appId()
                    val r = GraphRequest.newPostRequest(accessToken, String.format(
                        Locale.US,
                        "%s/app_indexing", applicationId
                    ), null, null)
                    // The request's existing parameters are extended when present, otherwise a new
                    // bundle is used.
                    var publishParams = r.parameters
                    if (publishParams == null) {
                        publishParams = Bundle()
                    }
                    publishParams.putString("tree", t)
                    val context = SdkContext.applicationContext()
                    // An unknown package name yields an empty version string rather than failing.
                    val versionName = try {
                        context
                            .getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0)
                            .versionName
                    } catch (e: PackageManager.NameNotFoundException) {
                        ""
                    }
                    publishParams.putString("app_version", versionName)
                    publishParams.putString("platform", "android")
                    publishParams.putString("request_type", "app_indexing")
                    if ("app_indexing" == "app_indexing") {
                        // Shares the lazily created session id with the session check, creating
                        // one if none exists yet.
                        if (IndexingState.deviceSessionId == null) {
                            IndexingState.deviceSessionId = UUID.randomUUID().toString()
                        }
                        publishParams.putString(
                            "device_session_id",
                            IndexingState.deviceSessionId ?: throw NullPointerException(
                                "null cannot be cast to non-null type kotlin.String"
                            )
                        )
                    }
                    r.parameters = publishParams
                    r.setCallback(IndexingRequestCallback())
                    val indexingResponse = r.execute()
                    try {
                        // A "success" value of "true" records this digest as sent. A present
                        // `is_app_indexing_enabled` key overwrites the shared flag, while an
                        // absent key leaves it as is. A null body logs the response error, and a
                        // non-boolean flag raises `JSONException`, which is logged.
                        val graphObject = indexingResponse.jsonObject
                        if (graphObject != null) {
                            if ("true" == graphObject.optString("success")) {
                                SdkLogger.log(
                                    LogCategory.APP_EVENTS,
                                    IndexingScheduler.TAG,
                                    "Successfully send UI component tree to server"
                                )
                                argument2.previousDigest = treeDigest
                            }
                            if (graphObject.has("is_app_indexing_enabled")) {
                                val isAppIndexingEnabled =
                                    graphObject.getBoolean("is_app_indexing_enabled")
                                IndexingState.isEnabled.set(isAppIndexingEnabled)
                            }
                        } else {
                            Log.e(
                                IndexingScheduler.TAG,
                                "Error sending UI component tree to Facebook: " + indexingResponse.error
                            )
                        }
                    } catch (e: JSONException) {
                        Log.e(
                            IndexingScheduler.TAG,
                            "Error decoding server response.", e
                        )
                    }
                }}9 -> {
                val t=target as JobInfoSchedulerService
                val argument2=argument as JobParameters
                // Passing false tells the job scheduler the job is done and needs no reschedule.
                t.jobFinished(argument2, false)
            }10 -> {
                val provider = target as DeferredProvider<Any?>
                val `object` = argument as ValueProvider<Any?>
                // A value can be provided only once: any delegate other than `EMPTY_DELEGATE`
                // means `provide()` already ran.
                if (provider.delegate !== DeferredProvider.EMPTY_DELEGATE) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                val deferred: Deferred.Handler<Any?>?
                synchronized(provider) {
                    deferred = provider.handler
                    provider.handler = null
                    provider.delegate = `object`
                }
                deferred!!.handle(`object`)
            }else -> {val t=target as MethodChannelMapBuilder.ResultWrapper
                // Any unmatched `caseId` reports `argument`, possibly null, as a successful
                // result.
                t.result.success(argument)
                }
        }
    }
}
