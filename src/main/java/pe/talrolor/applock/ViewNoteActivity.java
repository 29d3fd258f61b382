/*
 * Shows a single note for editing, or an empty one for a new note. onCreate reads the "new",
 * "message", "date" and "Dbnumber" extras, shows the current or stored date, and opens the
 * NotesDatabase for that suffix. Saving happens in onBackPressed, which both the system back key
 * and the save button reach. New non-blank text is inserted and added to NotesFragment.notes;
 * changed text of an existing note updates the row found by its old text. A toast and the result
 * code report the outcome, while the back image finishes without saving. Half a second after a
 * pause, a timer runs the same lock check as NotesFragment.
 */
package pe.talrolor.applock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalraria.StartActivity;
import com.dalraria.StartLockActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ViewNoteActivity extends Activity implements View.OnClickListener {
    TelephonyManager telephonyManager;
    ActivityManager activityManager;
    PowerManager powerManager;
    EditText noteText;

    boolean isNewNote;
    String originalNote = "";
    NotesDatabase notesDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while a note is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_view_note);
        MyApplication application = (MyApplication) getApplication();
        // An ad is shown only when the application reports that one has loaded.
        if (application.isAdLoaded()) {
            application.showAd();
        }

        AnyTextView date = (AnyTextView) findViewById(R.id.tv_for_Date);
        // The font is loaded once and used for both the date and the note text.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/R-R.ttf");
        date.setTypeface(typeFace);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        ImageView btn_save = (ImageView) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        noteText = (EditText) findViewById(R.id.textView_note);



        Intent intent = getIntent();
        isNewNote = intent.getBooleanExtra("new", false);

        // Month abbreviation, day, then 12-hour time with AM/PM, formatted in the default locale.
        // An existing note's stored date replaces it below.
        String nowDate = new SimpleDateFormat("MMM d,hh:mm a").format(Calendar.getInstance().getTime());
        date.setText(nowDate);

        if(!isNewNote) {
            // The original text is kept because it is the key that updateNote searches by.
            originalNote = intent.getStringExtra("message");
            noteText.setText(originalNote + "");
            date.setText(intent.getStringExtra("date") + "");
        }
        // Puts the cursor after the text; a new note has an empty original, so the cursor goes to
        // position 0.
        noteText.setSelection(originalNote.length());
        noteText.setTypeface(typeFace);
        // This suffix must match the one NotesFragment used, or a different database file is
        // opened.
        notesDb = new NotesDatabase(this.getApplicationContext(), getIntent().getStringExtra("Dbnumber"));
    }

    @Override
    public void onBackPressed() {
        String nowDate = new SimpleDateFormat("MMM d,hh:mm a").format(Calendar.getInstance().getTime());

        if(isNewNote) {
            // Whitespace-only text is not saved. No result is set then, so the caller gets the
            // default RESULT_CANCELED.
            if( noteText.getText().toString().trim().length() > 0 )
            {
                // insertNote returns false when the same text is already stored.
                if(!notesDb.insertNote(noteText.getText().toString()+"",nowDate)) {
                    NotesFragment.errorMessage = "Duplicate Entry not allowed with same note";
                    Toast.makeText(getApplicationContext(), "Error saving note. " + NotesFragment.errorMessage, Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_CANCELED);
                }
                else{
                    // Added to the shared static list so the notes list holds the new note even
                    // before it reloads.
                    NotesFragment.notes.add(new Note(noteText.getText().toString()+"", false, nowDate));
                    Toast.makeText(getApplicationContext(),"Note Saved Successfully!",Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_OK);
                }
            }
        }
        else {
            // Unchanged text skips the database write and sets no result.
            if(!originalNote.equals(noteText.getText().toString())) {
                // updateNote returns false when the new text is already another note's.
                if(!notesDb.updateNote(originalNote + "", noteText.getText().toString() + "", nowDate)) {
                    Toast.makeText(getApplicationContext(), "Error updating note." + NotesFragment.errorMessage, Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_CANCELED);
                }
                else{
                    Toast.makeText(getApplicationContext(),"Note was updated.",Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_OK);
                }

            }
        }

        // The activity finishes only after the save attempt, so the result set above reaches the
        // caller.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.back:
                // Leaves without saving and without setting a result.
                finish();
                break;
            case R.id.btn_save:
                // The save button reuses the back path, so saving always closes the screen.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onPause() {
        if(telephonyManager != null)
        {
            // Closes the locked screens when a call rings, another app comes to the front or the screen goes off
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // The package is compared with this activity's own, where NotesFragment
                    // compares it with DrawerHomeActivity.getAppPackage().
                    if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING
                            || !activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().contains(getPackageName()))
                    {
                        NotesFragment.hostActivity.finish();
                        StartActivity.instance.finish();
                        finish();
                    }
                    if(!powerManager.isScreenOn()) {
                        // The lock screen is started before the other screens are finished.
                        startActivity(new Intent(getApplicationContext(), StartLockActivity.class));
                        NotesFragment.hostActivity.finish();
                        StartActivity.instance.finish();
                        finish();
                    }
                } };
            // Runs once, 500 ms after the pause, on the timer's own thread.
            timer.schedule(task, 500);
        }

        super.onPause();
    }

}
