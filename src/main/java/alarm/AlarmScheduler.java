/*
 * Schedules and cancels exact AlarmManager alarms for work specs, each identified by an integer
 * system id that serves as the PendingIntent request code. setAlarm first looks up a stored id for
 * the work spec. If one exists, it cancels the old alarm and re-arms with the same id. Otherwise
 * it takes a new id from a counter setting in the database, stores the spec-to-id mapping, and
 * then arms the alarm. cancelAlarm rebuilds the same PendingIntent from the spec id and system id,
 * so both methods must build the intent the same way.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.work.impl.WorkDatabase;

import app.work.Logger;

import workimpl.WorkConfig;

import workmodel.SystemIdInfo;
import workmodel.SystemIdInfoDao;
import workmodel.WorkSpecDao;
import workmodel.WorkSpecSetting;

import workutils.AlarmWorkDatabase;

public final class AlarmScheduler {
    /**
     * Assigned 0 in the static initializer and never changed there.
     */
    public static final int requestCode;

    static {
        requestCode = 0;
        Logger.createTag("Alarms");
    }

    /**
     * Finds the alarm's PendingIntent without creating one, which only matches when i and the
     * intent built for str equal those used in setAlarm.
     */
    public static void cancelAlarm(Context context, String str, int i) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        // FLAG_NO_CREATE | FLAG_IMMUTABLE
        PendingIntent service = PendingIntent.getService(context, i, androidx.work.impl.background.systemalarm.a_2.a(context, str), 603979776);
        // With FLAG_NO_CREATE, getService returns null when no matching alarm intent exists, so a
        // never-scheduled spec cancels nothing.
        if (service != null && alarmManager != null) {
            Logger logger = Logger.getInstance();
            String.format("Cancelling existing alarm with (workSpecId, systemId) (%s, %s)", new Object[]{str, Integer.valueOf(i)});
            logger.debug();
            alarmManager.cancel(service);
        }
    }

    public static void setAlarm(Context context, WorkConfig workConfig, String str, long j) {
        int i;
        WorkDatabase workDatabase = workConfig.database;
        SystemIdInfoDao systemIdInfoDao = (SystemIdInfoDao) workDatabase.k();
        SystemIdInfo systemIdInfo = systemIdInfoDao.getSystemIdInfo(str);
        if (systemIdInfo != null) {
            // The old alarm is cancelled before re-arming under the same id, so a spec never keeps
            // two alarm intents.
            cancelAlarm(context, str, systemIdInfo.systemId);
            int i2 = systemIdInfo.systemId;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
            PendingIntent service = PendingIntent.getService(context, i2, androidx.work.impl.background.systemalarm.a_2.a(context, str), 201326592);
            if (alarmManager != null) {
                // Type 0 is RTC_WAKEUP, so j is a wall-clock time in milliseconds at which the
                // device is woken.
                alarmManager.setExact(0, j, service);
            }
        } else {
            // Locking on the class serializes id allocation among callers in this process, so two
            // specs cannot read the same counter value.
            synchronized (AlarmWorkDatabase.class) {
                workDatabase.c();
                try {
                    // The stored value is the id handed out now; a missing setting starts
                    // allocation at 0.
                    Long nextId = ((WorkSpecDao) workDatabase.j()).getLongValue("next_alarm_manager_id");
                    if (nextId != null) {
                        i = nextId.intValue();
                    } else {
                        i = 0;
                    }
                    // The saved value is the next id, wrapping to 0 at Integer.MAX_VALUE instead
                    // of overflowing: stored 41 gives this alarm 41 and saves 42, while stored
                    // MAX_VALUE gives MAX_VALUE and saves 0.
                    int i3 = i == Integer.MAX_VALUE ? 0 : i + 1;
                    ((WorkSpecDao) workDatabase.j()).insertSetting(new WorkSpecSetting("next_alarm_manager_id", i3));
                    workDatabase.h();
                } finally {
                    // Runs in finally, so it happens even when reading or writing the counter
                    // throws.
                    workDatabase.f();
                }
            }
            // Persisting the mapping lets later setAlarm calls reuse this id and cancel the alarm
            // armed below.
            systemIdInfoDao.insertSystemIdInfo(new SystemIdInfo(str, i));
            AlarmManager alarmManager2 = (AlarmManager) context.getSystemService("alarm");
            // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
            PendingIntent service2 = PendingIntent.getService(context, i, androidx.work.impl.background.systemalarm.a_2.a(context, str), 201326592);
            // The PendingIntent above uses the newly allocated id i as its request code.
            if (alarmManager2 != null) {
                alarmManager2.setExact(0, j, service2);
            }
        }
    }
}
