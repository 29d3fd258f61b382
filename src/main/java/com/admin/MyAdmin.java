package com.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Device admin behind the uninstall protection. It stores in "protected" whether it is active, which
 * the settings screen reads back for its toggle.
 */
public class MyAdmin extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		// commit, not apply, writes before this callback returns, so the flag is stored as soon as
		// activation completes; onDisabled mirrors it with false.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("protected", true).commit();
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("protected", false).commit();
	}
}
