// Stand-in for the permissions helper library's com.nabinbhandari.android.permissions.Permissions
// (not served here): checks the permissions; when all are granted it calls onGranted, else it asks
// the activity to request the missing ones and calls onDenied with them.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class Permissions {

    static final int REQUEST_CODE = 6739;

    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            handler.onGranted();
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
        }
        // Runs before the user answers; the library waits for the answer first, showing the
        // rationale.
        handler.onDenied(context, denied);
    }

    public static class Options {
        String rationaleDialogTitle = "Permissions Required";
        String settingsDialogTitle = "Permissions Required";

        public Options setRationaleDialogTitle(String rationaleDialogTitle) {
            this.rationaleDialogTitle = rationaleDialogTitle;
            return this;
        }

        public Options setSettingsDialogTitle(String settingsDialogTitle) {
            this.settingsDialogTitle = settingsDialogTitle;
            return this;
        }
    }
}
