package com.dalraria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.haibison.android.lockpattern.LockPatternActivity;

import pe.talrolor.applock.ByQuestionAnswerActivity;
import pe.talrolor.applock.service.LockActivity;

/**
 * Trampoline activity. It picks the unlock screen from the patternLock preference, launches it,
 * and finishes at once so it never stays on the back stack.
 */
public class StartLockActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent=null;
        if(sp.getBoolean("patternLock",false)) {
            intent=new Intent(LockPatternActivity.d, null, this, LockPatternActivity.class);
            // The extra carries an intent to ByQuestionAnswerActivity for LockPatternActivity to
            // use.
            intent.putExtra(LockPatternActivity.l, new Intent(this, ByQuestionAnswerActivity.class));

        }else
            intent=new Intent(getApplicationContext(), LockActivity.class);

        startActivity(intent);
        finish();



    }
}
