/*
 * Asks the stored security question and checks the typed answer against "answer" in the default
 * preferences. On a match it starts the pattern creator or LockActivity in reset mode, chosen by
 * "patternLock", then closes.
 */
package pe.talrolor.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.haibison.android.lockpattern.LockPatternActivity;

import pe.talrolor.applock.service.LockActivity;

/**
 * Forgotten PIN or pattern: shows the stored security question. The right answer opens LockActivity
 * to enter a new PIN ("fromApplock" is handed on), or the pattern creator when the pattern lock is on.
 */
public class ResetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		((AnyTextView) findViewById(R.id.txtQuestion)).setText(prefs.getString("question", ""));
		final EditText answerText = (EditText) findViewById(R.id.edtAnswer);
		findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed and case-insensitive, so "Paris " matches "paris"; with no stored answer
				// equalsIgnoreCase(null) is false and every answer is refused.
				if (!answerText.getText().toString().trim().equalsIgnoreCase(prefs.getString("answer", null))) {
					// The field is cleared after a wrong answer.
					answerText.setText("");
					Toast.makeText(ResetActivity.this, "Wrong answer", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent;
				if (prefs.getBoolean("patternLock", false)) {
					intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, ResetActivity.this,
							LockPatternActivity.class);
				} else {
					intent = new Intent(ResetActivity.this, LockActivity.class);
					intent.putExtra("isFromResetPwd", true);
					intent.putExtra("fromApplock", getIntent().getBooleanExtra("fromApplock", false));
				}
				startActivity(intent);
				// Finishing means back from the new screen does not return to the question.
				finish();
			}
		});
	}
}
