/*
 * Lists the notes kept in the NotesDatabase named by DrawerHomeActivity.rootFolderName, and opens
 * ViewNoteActivity to add or edit one. onCreateView turns the shared folder icon into an add
 * button, registers for back presses, and loads the notes on an AsyncTask. The task then binds a
 * NoteAdapter to the static notes list. onResume reloads from the database to show edits, and back
 * brings DataLockerFragment back. Half a second after a pause, a timer finishes the locked screens
 * if a call is ringing, another app is in front, or the screen is off.
 */
package pe.talrolor.applock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalraria.StartActivity;
import com.dalraria.StartLockActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NotesFragment extends android.support.v4.app.Fragment implements DrawerHomeActivity.BackPressedListener {
    ListView listView;
    TelephonyManager telephonyManager;
    ActivityManager activityManager;
    PowerManager powerManager;

    /**
     * Static, so ViewNoteActivity can append a newly saved note to it directly.
     */
    public static ArrayList<Note> notes = new ArrayList<Note>();
    /**
     * Static, so ViewNoteActivity can set it on a failed insert and show it in its error toasts.
     */
    public static String errorMessage = "";
    NoteAdapter adapter;
    NotesDatabase notesDb;
    String dbNumber;
    public static Activity hostActivity;
    public ImageView addButton;
    Toolbar toolbar;

    View.OnClickListener addNoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ViewNoteActivity.class);
            intent.putExtra("Dbnumber", dbNumber);
            // "new" makes ViewNoteActivity insert instead of update; no "message" extra is sent.
            intent.putExtra("new",true);
            startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener noteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intent = new Intent(getActivity(), ViewNoteActivity.class);
            intent.putExtra("message", notes.get(position).title);
            intent.putExtra("Dbnumber",dbNumber);
            // The note's text is its title; ViewNoteActivity reads it and the note's date as "message"
            // and "date".
            intent.putExtra("date",notes.get(position).date);
            // Opened for a result with request code 45. The list is reloaded in onResume whatever
            // the result is.
            startActivityForResult(intent,45);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_notes, container, false);
        toolbar = DrawerHomeActivity.getToolbar();
        addButton = DrawerHomeActivity.folderIcon;
        // The same view DataLockerFragment hides; onBack hides it again before leaving.
        addButton.setBackgroundResource(R.drawable.add_new_listxml);
        addButton.setOnClickListener(addNoteClickListener);

        ((DrawerHomeActivity) (getActivity())).setBackPressedListener(this);

        hostActivity = getActivity();
        listView = (ListView) v.findViewById(R.id.listView1);
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // The database suffix is read once here. ViewNoteActivity gets it through the "Dbnumber"
        // extra so it opens the same file.
        dbNumber = DrawerHomeActivity.rootFolderName;
        notesDb = new NotesDatabase(getActivity(),dbNumber);
        // The notes are read off the UI thread; the list view gets its adapter only in
        // onPostExecute.
        new NotesLoadTask().execute();
        return v;
    }

    @Override
    public void onBack() {
        // The listener is cleared before the replace, so later back presses no longer reach this
        // fragment.
        DrawerHomeActivity.clearBackPressedListener();
        addButton.setVisibility(View.GONE);
        DataLockerFragment dataLockerFragment = new DataLockerFragment();
        android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, dataLockerFragment);
        transaction.commit();
    }

    @Override
    public void onPause() {
        if(telephonyManager != null)
        {
            // Closes the locked screens when a call rings, another app comes to the front or the screen goes off
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling first lets the timer's thread end after this single run.
                    timer.cancel();
                    if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING
                            || !activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().contains(DrawerHomeActivity.getAppPackage()))
                    {
                        StartActivity.instance.finish();
                        DrawerHomeActivity.activity.finish();
                    }
                    if(!powerManager.isScreenOn()) {
                        // A screen that is off on the timer thread 500 ms after the pause opens
                        // the lock screen, then every locked screen is finished.
                        startActivity(new Intent(getActivity(), StartLockActivity.class));
                        StartActivity.instance.finish();
                        DrawerHomeActivity.activity.finish();
                        getActivity().finish();
                    }
                } };
            // Runs once, 500 ms after the pause, on the timer's own thread.
            timer.schedule(task, 500);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Reloads the notes so edits made in ViewNoteActivity are shown
        if(notes != null && adapter != null)
        {
            // adapter stays null until NotesLoadTask has bound it, so a resume that comes before
            // the load finishes skips this reload.
            notes.clear();

            // Refills the list the adapter shares with the static field, so taps read the rows
            // shown.
            ArrayList<Note> loaded = notesDb.getAllNotes();
            Log.d(logTag,""+loaded);
            adapter.clear();
            adapter.addAll(loaded);
            // Tells the list view that the rows changed after the clear and addAll.
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * doInBackground calls loadNotes on a worker thread to replace the static list. onPostExecute
     * then calls bindAdapter on the UI thread to show that list.
     */
    private class NotesLoadTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void loadNotes(Void... params) {
            notes = notesDb.getAllNotes();
            return null;
        }

        protected void bindAdapter(Void aVoid) {
            // The adapter wraps the list object loaded just before, which is the one onResume
            // later clears and refills.
            adapter = new NoteAdapter(hostActivity, R.id.textView_note, notes,dbNumber);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(noteClickListener );
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadNotes(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            bindAdapter(aVoid);
        }
    }


    /**
     * Tag for the debug print of the reloaded notes in onResume.
     */
    private String logTag = "main";

}
