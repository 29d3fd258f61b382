/*
 * Shows the locker's home screen of four ripple tiles. A tap sets the host activity's static
 * folderPath and folderName to a category folder under the app's private files directory, replaces
 * the content of R.id.frame with the matching fragment, updates the title and creates the folder
 * if it is absent. onCreateView keeps the screen on, hides the shared folder icon and stores the
 * screen size in static fields of ForegroundAppUtils. Half a second after a pause, a timer opens
 * StartLockActivity if the screen is off by then.
 */
package pe.talrolor.applock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import com.dalraria.StartLockActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import pe.talrolor.applock.service.ForegroundAppUtils;

/**
 * One onComplete callback serves all four tiles, so the tiles are told apart by view id.
 */
public class DataLockerFragment extends android.support.v4.app.Fragment implements RippleView.OnRippleCompleteListener {


    /**
     * Static reference to the activity that last created this fragment, set in onCreateView.
     */
    public static Activity hostActivity;
    public ImageView actionButton;
    /**
     * Path segment between the files directory and the category folder, as in
     * files/SecureDatas/Imgs.
     */
    public static String rootFolderName = "SecureDatas";
    public static String imageMimeType = "image/*";
    TelephonyManager telephonyManager;
    ActivityManager activityManager;
    PowerManager powerManager;
    SharedPreferences.Editor prefsEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_fragment, container, false);

        // The flag is set on the host activity's window, so it stays set after this fragment is
        // replaced.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String title = "Data Locker";
        DrawerHomeActivity.showFolderTitle(title);
        // The folder icon is a single view owned by the drawer activity; NotesFragment turns it
        // into an add button, so it is hidden here to keep it off the home tiles.
        actionButton = DrawerHomeActivity.folderIcon;
        actionButton.setVisibility(View.GONE);
        hostActivity = getActivity();


        prefsEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        RippleView image = (RippleView) v.findViewById(R.id.lay_images);
        RippleView video = (RippleView) v.findViewById(R.id.lay_video);
        RippleView notes = (RippleView) v.findViewById(R.id.lay_notes);
        RippleView audio = (RippleView) v.findViewById(R.id.lay_audio);

        image.setOnRippleCompleteListener(this);
        video.setOnRippleCompleteListener(this);
        notes.setOnRippleCompleteListener(this);
        audio.setOnRippleCompleteListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The metrics are stored in static fields, so any code reading ForegroundAppUtils sees the
        // size of the last display measured here.
        ForegroundAppUtils.screenWidth = metrics.widthPixels;
        ForegroundAppUtils.screenHeight = metrics.heightPixels;

        return v;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Each branch sets the static path before swapping fragments, so the new fragment can read
        // it. If the files directory is /x/files, the audio tile gives /x/files/SecureDatas/Odos.
        switch (rippleView.getId()) {
            case R.id.lay_audio:
                DrawerHomeActivity.folderPath = getActivity().getFilesDir().getAbsolutePath() + "/" + rootFolderName + "/Odos";
                DrawerHomeActivity.folderName = "Odos";
                // replace removes this fragment from R.id.frame, so the home screen comes back
                // only when another fragment puts a new one in.
                FileBrowserFragment fileBrowserFragment = new FileBrowserFragment();
                android.support.v4.app.FragmentTransaction audioTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                audioTransaction.replace(R.id.frame, fileBrowserFragment);
                audioTransaction.commit();
                String title = "Musics";
                DrawerHomeActivity.showFolderTitle(title);
                break;
            case R.id.lay_images:
                DrawerHomeActivity.folderPath = getActivity().getFilesDir().getAbsolutePath() + "/" + rootFolderName + "/Imgs";
                DrawerHomeActivity.folderName = "Imgs";
                ImageFolderFragment imageFolderFragment = new ImageFolderFragment();
                android.support.v4.app.FragmentTransaction imagesTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                imagesTransaction.replace(R.id.frame, imageFolderFragment);
                imagesTransaction.commit();
                String title1 = "Images";
                DrawerHomeActivity.showFolderTitle(title1);
                break;
            case R.id.lay_notes:
                DrawerHomeActivity.folderPath = getActivity().getFilesDir().getAbsolutePath() + "/" + rootFolderName + "/Nots";
                DrawerHomeActivity.folderName = "Nots";
                NotesFragment notesFragment = new NotesFragment();
                android.support.v4.app.FragmentTransaction notesTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                notesTransaction.replace(R.id.frame, notesFragment);
                notesTransaction.commit();
                String title2 = "Notes";
                DrawerHomeActivity.showFolderTitle(title2);
                break;
            case R.id.lay_video:
                DrawerHomeActivity.folderPath = getActivity().getFilesDir().getAbsolutePath() + "/" + rootFolderName + "/Vdos";
                DrawerHomeActivity.folderName = "Vdos";
                VideoFolderFragment videoFolderFragment = new VideoFolderFragment();
                android.support.v4.app.FragmentTransaction videoTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                videoTransaction.replace(R.id.frame, videoFolderFragment);
                videoTransaction.commit();
                String title3 = "Videos";
                DrawerHomeActivity.showFolderTitle(title3);
                break;
        }

        // This runs after every branch. An id that matches no case leaves the previous folderPath
        // in place. mkdirs also creates SecureDatas on the first tap.
        File directory = new File(DrawerHomeActivity.folderPath);
        if (!directory.exists())
            directory.mkdirs();
        // Passing 0 for both resources asks for no enter and no exit animation.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onPause() {
        // The managers are set in onCreateView, so a pause before the view exists schedules
        // nothing.
        if (telephonyManager != null) {
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling first lets the timer's thread end after this single run.
                    timer.cancel();
                    if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
                        // The result of this foreground check is not used
                        activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().contains(DrawerHomeActivity.getAppPackage());
                    }
                    // This check runs on the timer thread, half a second after the pause, so it
                    // sees whether the screen is off by then.
                    if (!powerManager.isScreenOn()) {
                        startActivity(new Intent(getActivity().getApplicationContext(), StartLockActivity.class));
                    }
                }
            };
            // One run only, 500 ms after the pause, independent of what the fragment does in the
            // meantime.
            timer.schedule(task, (long) 500);
        }

        super.onPause();
    }

}
