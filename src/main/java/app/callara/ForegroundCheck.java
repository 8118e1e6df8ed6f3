package app.callara;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ForegroundCheck {

    /**
     * True only when the top task belongs to this package; an empty task list counts as not in the
     * foreground.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the running tasks may not be read, the app is treated as being in the foreground.
        try {
            // A limit of 1 returns at most one task, the one on top.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            return !tasks.isEmpty() && context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
        }
        catch (SecurityException e) {
            return true;
        }
    }
}
