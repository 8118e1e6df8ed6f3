/*
 * Runs one of several background jobs chosen by the integer kind fixed at construction; run()
 * switches on it, and every branch works on static fields of other classes rather than on state of
 * this object. Kind 0 does nothing, kinds 1 to 4 each call into different static helpers, and any
 * other kind rebuilds a saved session record from the default shared preferences into d6.c_2.g
 * when none is held yet.
 */
package app.tasks2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
   /**
    * Picks the branch run() takes: 0 to 4 have their own cases, and every other value falls to the
    * default session-restore branch.
    */
   public final int kind;

   public BackgroundTask(int opc) {
      this.kind = opc;
   }

   @Override
   public final void run() {
      // Both start null, so the default branch stores null in d6.c_2.g when the saved values are
      // incomplete, and a restored session gets a null source when no calling package was saved.
      d6.i_2 sessionInfo = null;
      d6.k_2 sourceApplicationInfo = null;
      switch (this.kind) {
         case 0:
            break;
         case 1:
            {
               v5.g_2.e = null;
               ScheduledThreadPoolExecutor executor = v5.j_2.c;
               synchronized (v5.j_2.d) {}
               v5.g_2.a(v5.l_2.TIMER);
               break;
            }
         case 2:
            {
               // Ids go into a set first, so each distinct id is passed to j6.v_2.f once, even
               // when several keys of v5.g_2.c carry the same k value.
               HashSet applicationIds = new HashSet<>();
               String tag = v5.g_2.a;
               for (v5.a_2 key : (Set<v5.a_2>) v5.g_2.c.e()) {
                  applicationIds.add(key.k);
               }
               for (String applicationId : (HashSet<String>) applicationIds) {
                  j6.v_2.f(applicationId, true);
               }
               return;
            }
         case 3:
            {
               w5.a_2 manager = w5.a_2.a;
               Context context = u5.r_2.a();
               j6.b_2 defaultIdentifiers = j6.b_2.f;
               j6.b_2 identifiers = j6.b_2.a_2.a(context);
               // The block runs unless identifiers were read and their e flag is set; a null
               // result from j6.b_2.a_2.a is treated like a clear flag.
               if (!(identifiers != null && identifiers.e)) {
                  j6.v_2 settingsManager = j6.v_2.a;
                  j6.u_2 settings = j6.v_2.f(u5.r_2.b(), false);
                  if (settings != null) {
                     String config = settings.k;
                     if (config != null) {
                        // w5.b_2.d is cleared before the JSON is parsed, so if settings.k is not
                        // valid JSON the JSONObject constructor throws before w5.b_2.a_2.a runs,
                        // and the map is left empty.
                        try {
                           w5.b_2.d.clear();
                           w5.b_2.a_2.a(new JSONObject(config));
                        } catch (JSONException e) {
                           // Malformed settings are ignored
                        }
                     }
                  }
                  // Set even when settings or settings.k were null or parsing failed.
                  w5.a_2.b = true;
               }
               return;
            }
         case 4:
            ve.s_2.p();
            return;
         default:
            // A session record already held in d6.c_2.g is never replaced by the saved one.
            if (d6.c_2.g == null) {
               SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(u5.r_2.a());
               long startTime = preferences.getLong("com.facebook.appevents.SessionInfo.sessionStartTime", 0L);
               long endTime = preferences.getLong("com.facebook.appevents.SessionInfo.sessionEndTime", 0L);
               String sessionId = preferences.getString("com.facebook.appevents.SessionInfo.sessionId", null);
               // A zero start or end time, or a missing id, means no complete session was saved;
               // sessionInfo then stays null and d6.c_2.g is set to null.
               if (startTime != 0L && endTime != 0L && sessionId != null) {
                  sessionInfo = new d6.i_2(startTime, endTime);
                  sessionInfo.d = preferences.getInt("com.facebook.appevents.SessionInfo.interruptionCount", 0);
                  SharedPreferences sourcePreferences = PreferenceManager.getDefaultSharedPreferences(u5.r_2.a());
                  // The source record is built only when the package key exists; the app-link flag
                  // defaults to false if that key is absent.
                  if (sourcePreferences.contains("com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage")) {
                     String callingPackage = sourcePreferences.getString("com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage", null);
                     boolean openedByAppLink = sourcePreferences.getBoolean("com.facebook.appevents.SourceApplicationInfo.openedByApplink", false);
                     sourceApplicationInfo = new d6.k_2(callingPackage, openedByAppLink);
                  }
                  sessionInfo.f = sourceApplicationInfo;
                  sessionInfo.e = System.currentTimeMillis();
                  // UUID.fromString throws IllegalArgumentException on a malformed saved id, which
                  // leaves d6.c_2.g unassigned and propagates out of run().
                  UUID uuid = UUID.fromString(sessionId);
                  sessionInfo.c = uuid;
               }
               d6.c_2.g = sessionInfo;
            }
            return;
      }
   }
}
