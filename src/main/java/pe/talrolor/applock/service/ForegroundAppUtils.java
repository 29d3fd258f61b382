package pe.talrolor.applock.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

public class ForegroundAppUtils {

    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static String removeAppAction = "com.twinone.locker.removeapp";
    public static String stopSelfAction = "locker.stopself";
    public static String refreshListAction = "locker.refreshList";

    /**
     * On Lollipop and later the answer comes from usage events and may be null. Earlier versions
     * read the top running task and assume at least one task is returned.
     */
    public static String getForegroundPackage(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getForegroundPackageFromUsageStats(context);
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo ar = tasks.get(0);
            return ar.topActivity.getPackageName();
        }


    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isScreenOn(PowerManager manager) {
        // isInteractive is used from API 20 onward; older versions fall back to isScreenOn.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && manager.isInteractive())
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && manager.isScreenOn()));
    }

    /**
     * Reads the usage events of the last year and returns the package of the
     * last event that moved an app to the foreground, or null.
     */
    public static String getForegroundPackageFromUsageStats(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        // The window covers the past year up to now.
        calendar.add(Calendar.YEAR, -1);
        long startTime = calendar.getTimeInMillis();
        String currentAppPackage = null;
        try {
            UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, endTime);
            while (usageEvents.hasNextEvent()) {
                UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);
                // Every event is checked, so the last one that moved an app to the foreground
                // wins even when later events of other types follow it.
                if (event != null) {
                    UsageEvents.Event currentEvent = event;
                    if ((currentEvent.getEventType()) == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        currentAppPackage = currentEvent.getPackageName();
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("EventError", ex + " ");
        }
        return currentAppPackage;
    }
}
