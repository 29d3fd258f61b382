/*
 * Picks the unlock screen and finishes right away, so it does not stay in the back stack. When the
 * "patternLock" preference is true, it starts LockPatternActivity in compare mode; otherwise it
 * starts LockActivity.
 */
package com.dalraria;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.haibison.android.lockpattern.LockPatternActivity;

import pe.talrolor.applock.ResetActivity;
import pe.talrolor.applock.service.LockActivity;

public class StartLockActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent=null;
        if(sp.getBoolean("patternLock",false)) {
            intent=new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
            // The extra carries an intent to ResetActivity for LockPatternActivity to
            // use.
            intent.putExtra(LockPatternActivity.EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN, new Intent(this, ResetActivity.class));
            // An immutable PendingIntent to StartActivity is passed as the OK intent, so a
            // matching pattern leads to the main screen; a ResetActivity intent is given for the
            // forgotten-pattern path.
            intent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_OK, PendingIntent.getActivity(this, 0,
                    new Intent(this, StartActivity.class), PendingIntent.FLAG_IMMUTABLE));

        }else
            intent=new Intent(getApplicationContext(), LockActivity.class);

        startActivity(intent);
        finish();



    }
}
