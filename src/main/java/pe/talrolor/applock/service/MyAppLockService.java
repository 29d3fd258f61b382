/*
 * Runs in the background and checks the foreground app every 500 ms on a Timer thread, launching a
 * lock screen whenever that app is in the static lockedPackages list. LockCheckTask does the
 * polling: while the screen is on, it matches the foreground package against the list and starts
 * either the pattern screen or AppLockActivity; while it is off, it reloads the list once through
 * refreshLockedApps. ServiceActionReceiver, registered in onCreate behind a permission, reloads
 * the list, shuts the service down, or removes one package after it is unlocked. A reload that
 * finds no locked apps stops the service.
 */
package pe.talrolor.applock.service;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.haibison.android.lockpattern.LockPatternActivity;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Timer;
import java.util.TimerTask;

import pe.talrolor.applock.ResetActivity;

public class MyAppLockService extends Service {

    /**
     * Replaced as a whole by each reload and shortened by removeUnlocked. The timer thread
     * iterates it while the receiver may change it on the main thread, which is why the scan
     * catches ConcurrentModificationException.
     */
    public static ArrayList<String> lockedPackages;
    public static String triggeredPackage;
    public boolean running = true;
    String homePackage;
    /**
     * Limits reloads to one per screen-off stretch; every screen-on tick clears it again.
     */
    private boolean listRefreshed;
    BroadcastReceiver actionReceiver;
    SharedPreferences prefs;
    LockedAppsStore lockedAppStore;
    /**
     * Set after a lock screen has been launched; from then on, seeing the home app reloads the
     * list, which brings back packages removed by earlier unlocks.
     */
    private static boolean promptShown;
    Timer timer;
    TimerTask checkTask;
    /**
     * Set by shutdown so that onDestroy can tell a deliberate stop from the system destroying the
     * service.
     */
    boolean stopping;
    ActivityManager activityManager;
    PowerManager powerManager;

    /**
     * Starts the pattern screen in compare mode as a new task for the given package. On success,
     * its pending broadcast sends removeAppAction with the package name, and the receiver then
     * drops that package so the next tick does not lock it again.
     */
    private void launchLockScreen(String packageName) {
        PendingIntent.getActivity(this.getApplicationContext(),
                12345,
                new Intent(
                        this.getApplicationContext(),
                        ResetActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        Intent intent;
        intent = new Intent(
                LockPatternActivity.ACTION_COMPARE_PATTERN,
                null,
                this.getApplicationContext(),
                LockPatternActivity.class);
        intent.putExtra("packName", packageName);
        intent.putExtra("isStealthMode",
                this.prefs.getBoolean("stealthMode", false));
        intent.putExtra("fromApplock", true);
        intent.putExtra("fromPattern", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(
                LockPatternActivity.EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN,
                new Intent(
                        this.getApplicationContext(),
                        ResetActivity.class));
        intent.putExtra(
                LockPatternActivity.EXTRA_PENDING_INTENT_OK,
                PendingIntent.getBroadcast(this.getApplicationContext(), 0,
                        new Intent(ForegroundAppUtils.removeAppAction).putExtra("packName", packageName),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        this.startActivity(intent);
    }

    private void removeUnlocked(String pk) {
        lockedPackages.remove(pk);
    }

    /**
     * Sets stopping before stopSelf, so onDestroy neither unregisters the receiver a second time
     * nor sends the restart broadcast.
     */
    private void shutdown() {
        Log.d("sure", "do stopself");
        stopping = true;
        unregisterReceiver(actionReceiver);
        stopForeground(true);
        stopSelf();
    }

    /**
     * An empty list stops the service; listRefreshed is set even in that case.
     */
    public void refreshLockedApps() {
        lockedPackages = this.lockedAppStore.getLockedApps();
        if (lockedPackages.size() == 0)
            shutdown();
        listRefreshed = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        lockedAppStore = new LockedAppsStore(this);
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        homePackage = getPackageManager().resolveActivity(startMain, 0).activityInfo.packageName;
        actionReceiver = new ServiceActionReceiver();
        IntentFilter intentFilter = new IntentFilter(ForegroundAppUtils.refreshListAction);
        intentFilter.addAction(ForegroundAppUtils.stopSelfAction);
        intentFilter.addAction(ForegroundAppUtils.removeAppAction);
        // Only senders that hold this permission can deliver the three actions to the receiver.
        registerReceiver(actionReceiver, intentFilter, "pe.talrolor.applock.permission.LOCK_SERVICE", null);
        refreshLockedApps();
        checkTask = new LockCheckTask();
        timer = new Timer();
        // The first check runs after 500 ms and then every 500 ms, on the timer's own background
        // thread.
        timer.schedule(checkTask, 500, 500);
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            timer.cancel();
            checkTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the service is destroyed without shutdown, it unregisters the receiver itself and
        // broadcasts a restart action.
        if (!stopping) {
            unregisterReceiver(actionReceiver);
            this.sendBroadcast(new Intent("test.applock.restartservice"));
        }

    }

    class LockCheckTask extends TimerTask {

        @Override
        public void run() {
            // While the screen is on, each tick clears listRefreshed so the next screen-off tick
            // reloads the list.
            if (ForegroundAppUtils.isScreenOn(powerManager)) {
                listRefreshed = false;
                String currentPackage = "";
                try {
                    currentPackage = ForegroundAppUtils.getForegroundPackage(MyAppLockService.this.getApplicationContext());
                } catch (Exception e) {
                    Log.d("err current pk", "");
                }
                if (currentPackage != null) {
                    // After a lock screen has been shown, returning to the home app reloads the
                    // list, restoring any packages that unlocks had removed.
                    if (promptShown) {
                        if (currentPackage.equals(homePackage))
                            lockedPackages = lockedAppStore.getLockedApps();
                    }
                    // The home app is never locked; any other package is compared against every
                    // locked entry.
                    if (!currentPackage.equals(homePackage)) {
                        try {
                            for (String pk : lockedPackages) {
                                if (currentPackage.equals(pk)) {
                                    triggeredPackage = pk;
                                    // The "patternLock" preference chooses between the pattern
                                    // screen and AppLockActivity; both receive the package name.
                                    if (prefs.getBoolean("patternLock", false)) {
                                        launchLockScreen(pk);
                                    } else {
                                        Intent lockIntent = new Intent(getApplicationContext(),
                                                AppLockActivity.class);
                                        lockIntent.putExtra("packName", pk);
                                        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(lockIntent);
                                    }
                                    promptShown = true;
                                }
                            }
                        } catch (ConcurrentModificationException e) {
                        }
                    }
                }
            } else if (!listRefreshed)
                refreshLockedApps();
        }

    }

    class ServiceActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string; an action that matches none of the three is
            // ignored.
            if (intent.getAction().equals(ForegroundAppUtils.refreshListAction))
                refreshLockedApps();
            else if (intent.getAction().equals(ForegroundAppUtils.stopSelfAction))
                shutdown();
            else if (intent.getAction().equals(ForegroundAppUtils.removeAppAction))
                removeUnlocked(intent.getStringExtra("packName"));
        }
    }
}
