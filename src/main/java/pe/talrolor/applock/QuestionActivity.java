package pe.talrolor.applock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalraria.StartActivity;

/**
 * Asked after a new PIN ("pass"): the user gives a security question and its answer, and the PIN is
 * stored with them. From the settings ("fromSet") it returns RESULT_OK, else it opens the home screen.
 */
public class QuestionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		final EditText questionText = (EditText) findViewById(R.id.edtQuestion);
		final EditText answerText = (EditText) findViewById(R.id.edtAnswer);
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String question = questionText.getText().toString().trim();
				String answer = answerText.getText().toString().trim();
				// Both must be non-empty after trimming; the answer is stored trimmed, to match
				// ResetActivity's trimmed, case-insensitive check.
				if (question.length() == 0 || answer.length() == 0) {
					Toast.makeText(QuestionActivity.this, "Enter a question and its answer", Toast.LENGTH_SHORT).show();
					return;
				}
				// The PIN from "pass" is written only here, together with a question and answer.
				PreferenceManager.getDefaultSharedPreferences(QuestionActivity.this).edit()
						.putString("password", getIntent().getStringExtra("pass"))
						.putString("question", question).putString("answer", answer).commit();
				// From the settings the caller gets RESULT_OK; otherwise the start screen opens in
				// its place.
				if (getIntent().getBooleanExtra("fromSet", false))
					setResult(RESULT_OK);
				else
					startActivity(new Intent(QuestionActivity.this, StartActivity.class));
				finish();
			}
		});
	}
}
