/*
 * Runs one of several unrelated deferred actions, chosen by `caseId` when `run()` is called,
 * against a `target` that each branch casts to the type it expects. Most branches hand `target` a
 * single call: refresh, quit, flush, complete or dismiss. A few do more in place: close a
 * reference-counted resource under its lock, place four corner views, or collapse a long text. The
 * largest branch builds device details and posts them to an app indexing session endpoint. Its
 * answer updates the shared `IndexingState` flag, session id and scheduler.
 */
package app.tasks2

import android.os.Build
import android.os.Bundle
import android.os.HandlerThread
import android.view.View
import appevents.AppEventStore
import appevents.FlushReason
import br.com.ralratro.frameworkestacionamento.BarcodeActivity
import br.com.ralratro.frameworkestacionamento.componente.ControleValorAPagarView
import cameracore.RefCountedResource
import codeless.IndexingState
import com.ixvalio.camera_scanner.features.cameraScanner.CsCameraScannerFragment
import io.flutter.plugins.webviewflutter.InstanceManager
import org.json.JSONArray
import sdk.GraphRequest
import sdk.SdkContext
import sdkinternal.AttributionIdentifiers
import sdkinternal.GraphCallbacks
import ui.ModalFragment
import java.util.Locale
import java.util.UUID

/**
 * Each branch trusts `caseId` and `target` to match, so a mismatched pair throws
 * `ClassCastException` when the runnable runs. There is no branch for 3, so it reaches `else` and
 * needs an `InstanceManager`.
 */
class DispatchRunnable(val caseId: Int, val target: Any) : Runnable {
    override fun run() {
        when (caseId) {
            0 -> {
                val promocaodetalhesfragment= target as PromocaoDetalhesFragment
                promocaodetalhesfragment.refresh();
            }1 -> {val t=target as RefCountedResource
                // The closed flag, the delegate release and the count check all happen under
                // `t.lock`, so other code holding that lock sees them as one step. `close()` runs
                // here only when no references remain (count 0); with a count above zero it is not
                // called from this branch.
                synchronized(t.lock) {
                    t.closed=true
                    t.delegate.release()
                    if (t.count==0)
                        t.close()}
            }2 -> {val t=target as HandlerThread
                // `quitSafely()` lets messages that are already due be handled before the thread's
                // looper stops, unlike `quit()`, which drops them.
                t.quitSafely()}4 -> {val t=target as BarcodeActivity
                // The four corners form a rectangle: `ratioB` and `ratioC` are the two x positions
                // and `ratioA` and `ratioD` the two y positions. View 1 goes to (B,A), 2 to (C,A),
                // 3 to (B,D) and 4 to (C,D). A null view is skipped, and `bringToFront()` raises
                // each one above its siblings.
                val cornerView1 = t.cornerView1
                if (cornerView1 != null) {
                    cornerView1.x=t.ratioB
                    cornerView1.y=t.ratioA
                    cornerView1.visibility= View.VISIBLE
                    cornerView1.bringToFront()}
                val cornerView2 = t.cornerView2
                if (cornerView2 != null) {
                    cornerView2.x=t.ratioC
                    cornerView2.y=t.ratioA
                    cornerView2.visibility= View.VISIBLE
                    cornerView2.bringToFront()}
                val cornerView3 = t.cornerView3
                if (cornerView3 != null) {
                    cornerView3.x=t.ratioB
                    cornerView3.y=t.ratioD
                    cornerView3.visibility= View.VISIBLE
                    cornerView3.bringToFront()}
                val cornerView4 = t.cornerView4
                if (cornerView4 != null) {
                    cornerView4.x=t.ratioC
                    cornerView4.y=t.ratioD
                    cornerView4.visibility= View.VISIBLE
                    cornerView4.bringToFront()}}5 -> {val t=target as ControleValorAPagarView
                // `TextView.getLineCount()` is 0 until the text has been laid out, so this branch
                // needs to run after layout. For example, 5 lines clamps the text to 2, stores 5
                // in the tag and shows `moreView`, while 2 lines hides it.
                val lineCount = t.valueText.lineCount
                if (lineCount > 2) {
                    t.valueText.maxLines = 2
                    t.moreView.tag = lineCount
                    t.moreView.visibility = View.VISIBLE
                } else {
                    t.moreView.visibility = View.GONE
                }}6 -> {val t=target as br.com.ralratro.mobitsplaza.BarcodeActivity
                val cornerView1 = t.cornerView1
                if (cornerView1 != null) {
                    cornerView1.x=t.ratioB
                    cornerView1.y=t.ratioA
                    cornerView1.visibility= View.VISIBLE
                    cornerView1.bringToFront()}
                val cornerView2 = t.cornerView2
                if (cornerView2 != null) {
                    cornerView2.x=t.ratioC
                    cornerView2.y=t.ratioA
                    cornerView2.visibility= View.VISIBLE
                    cornerView2.bringToFront()}
                val cornerView3 = t.cornerView3
                if (cornerView3 != null) {
                    cornerView3.x=t.ratioB
                    cornerView3.y=t.ratioD
                    cornerView3.visibility= View.VISIBLE
                    cornerView3.bringToFront()}
                val cornerView4 = t.cornerView4
                if (cornerView4 != null) {
                    cornerView4.x=t.ratioC
                    cornerView4.y=t.ratioD
                    cornerView4.visibility= View.VISIBLE
                    cornerView4.bringToFront()}}7 -> {val t=target as CsCameraScannerFragment
                t.cameraManager.refresh()}8 -> {val t=target as FlushReason
                AppEventStore.flush(t)}9 -> {
                // `target` is the application id placed in the request path, so an id of "123"
                // gives "123/app_indexing_session".
                val applicationId = target as String
                val publishParams = Bundle()
                val context = SdkContext.applicationContext()
                val attributionIdentifiers = AttributionIdentifiers.getAttributionIdentifiers(context)
                // The array's meaning is positional: model, advertiser id or "", a fixed "0",
                // emulator flag, then locale. Empty strings keep the positions fixed when a value
                // is missing.
                val extInfoArray = JSONArray()
                extInfoArray.put(Build.MODEL ?: "")
                if (attributionIdentifiers?.androidAdvertiserId != null) {
                    extInfoArray.put(attributionIdentifiers.androidAdvertiserId)
                } else {
                    extInfoArray.put("")
                }
                extInfoArray.put("0")
                // "1" when the device looks like an emulator
                extInfoArray.put(
                    if (Build.FINGERPRINT.startsWith("generic") ||
                        Build.FINGERPRINT.startsWith("unknown") ||
                        Build.MODEL.contains("google_sdk") ||
                        Build.MODEL.contains("Emulator") ||
                        Build.MODEL.contains("Android SDK built for x86") ||
                        Build.MANUFACTURER.contains("Genymotion") ||
                        Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") ||
                        "google_sdk" == Build.PRODUCT
                    ) "1" else "0")
                // Any exception while reading the configuration locale is swallowed, and a null
                // result falls back to `Locale.getDefault()`.
                var locale: Locale? = null
                try {
                    locale = SdkContext
                        .applicationContext()
                        .getResources()
                        .getConfiguration()
                        .locale
                } catch (e: Exception) {
                }
                if (locale == null) {
                    locale = Locale.getDefault()
                }
                // For example, English in the United States gives "en_US".
                extInfoArray.put(locale.language + "_" + locale.country)
                val extInfo = extInfoArray.toString()
                // The session id is created once and reused by later calls until a disabled answer
                // clears it below.
                if (IndexingState.deviceSessionId == null) {
                    IndexingState.deviceSessionId = UUID.randomUUID().toString()
                }
                publishParams.putString(
                    "device_session_id",
                    IndexingState.deviceSessionId
                        ?: throw NullPointerException(
                            "null cannot be cast to non-null type kotlin.String"
                        )
                )
                publishParams.putString("extinfo", extInfo)
                val request = GraphRequest.newBundleRequest(
                    String.format(
                        Locale.US,
                        "%s/app_indexing_session",
                        applicationId
                    ), publishParams, null)
                val response = request.execute()
                val graphObject = response.jsonObject
                // A missing response body or missing key counts as disabled. Disabled clears the
                // session id so the next check creates a new one, while enabled starts the
                // scheduler if one is set.
                val isAppIndexingEnabled = IndexingState.isEnabled
                isAppIndexingEnabled.set(
                    graphObject != null && graphObject.optBoolean(
                        "is_app_indexing_enabled", false
                    )
                )
                if (!isAppIndexingEnabled.get()) {
                    IndexingState.deviceSessionId = null
                } else {
                    IndexingState.scheduler?.schedule()
                }
                IndexingState.isCheckingSession = false
            }10 -> {val t=target as GraphCallbacks.Listener
                // Every unmatched `caseId`, including 3, passes `target` to `InstanceManager.a`.
                t.complete()}11 -> {val t=target as ModalFragment
                t.dismissModal()}else -> {InstanceManager.a(target as InstanceManager)}
        }
    }
}
