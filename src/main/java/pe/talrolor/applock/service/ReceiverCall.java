/*
 * Starts MyAppLockService on any broadcast it receives, but only when the "startApplock"
 * preference is true; the log line is written in either case.
 */
package pe.talrolor.applock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class ReceiverCall extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("startApplock", false)) {
            context.startService(new Intent(context, MyAppLockService.class));
        }
        Log.d("main", "Receiver received restart service");
    }
}
