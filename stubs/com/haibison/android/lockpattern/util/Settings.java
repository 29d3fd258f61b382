// Stand-in for the lock-pattern library's com.haibison.android.lockpattern.util.Settings (not served
// here): the library's own preferences; Security keeps whether a created pattern is stored.
package com.haibison.android.lockpattern.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Settings {

    private Settings() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lockpattern_settings", Context.MODE_PRIVATE);
    }

    public static final class Security {

        private static final String AUTO_SAVE_PATTERN = "auto_save_pattern";

        private Security() {
        }

        public static void setAutoSavePattern(Context context, boolean autoSave) {
            prefs(context).edit().putBoolean(AUTO_SAVE_PATTERN, autoSave).apply();
        }

        public static boolean isAutoSavePattern(Context context) {
            return prefs(context).getBoolean(AUTO_SAVE_PATTERN, false);
        }
    }
}
