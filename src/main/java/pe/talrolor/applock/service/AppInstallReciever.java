/*
 * Reacts to package broadcasts. When a new app is installed and the "locknewapp" preference is on,
 * it opens AddAppDialogActivity after a one-second delay to offer locking that app. When an app is
 * uninstalled and not as part of an update, it removes the app from LockedAppsStore. Package
 * replacements are ignored.
 */
package pe.talrolor.applock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

public class AppInstallReciever extends BroadcastReceiver {

	String packageName;
	SharedPreferences preferences;
	@Override
	public void onReceive(final Context context, final Intent intent) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // For example, the data "package:com.example.app" has its last colon at index 7, so the
        // first 8 characters are removed, leaving com.example.app.
        packageName = intent.getDataString();
        // strip the scheme prefix ("package:") from the data string
        packageName = packageName.replace(
        packageName.substring(0, packageName.lastIndexOf(":") + 1), "");
        // A replacement is ignored, so an updated app is neither offered for locking again nor
        // removed from the store.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            return;
        }
        else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                && preferences.getBoolean("locknewapp", false)) {
            if (packageName != null) {
                // The dialog launch is posted with a 1000 ms delay on a Handler bound to the
                // thread that runs onReceive.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle extras = intent.getExtras();
                        boolean replacing = false;
                        if (extras != null
                                && extras.containsKey(Intent.EXTRA_REPLACING)) {
                            replacing = extras.getBoolean(Intent.EXTRA_REPLACING);
                        }
                        // Checking EXTRA_REPLACING here means an install that is part of an update
                        // does not bring up the prompt.
                        if (!replacing) {
                            final Intent intent2 = new Intent(context,
                                    AddAppDialogActivity.class);
                            intent2.putExtra("packName", packageName);
                            // NEW_TASK is needed because the activity is started from a receiver's
                            // context rather than from an activity. The other two flags keep the
                            // dialog in a task of its own and out of the recents list.
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            context.startActivity(intent2);
                        }
                    }
                }, 1000);
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // Only a removal that is not part of an update reaches this point, and the value
            // returned by removePackage is only logged.
            if (packageName != null) {
                LockedAppsStore lockedAppsStore = new LockedAppsStore(context);
                int removePackage = lockedAppsStore.removePackage(packageName);
                Log.d("main", "Removed " + removePackage);
            }

        }

    }

}
