/*
 * Plays one hidden video and lets the user share, delete or restore it, reading its path and name
 * from AppLockUtils static fields. onCreate wires the buttons and the VideoView, and onClick
 * routes each tap; share, delete and restore first pause playback and stop the progress updater.
 * While playing, progressUpdater reposts itself on the handler every 100 ms, copying the VideoView
 * position into the seek bar and the left time label. Delete, share and restore do their file work
 * in AsyncTasks, whose onPostExecute updates the UI. onBackPressed stops the updater, tries to
 * show an interstitial and finishes, and onResume empties the share folder and builds a fresh
 * interstitial on each resume.
 */
package pe.talrolor.applock.ImageSelect;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;

import pe.talrolor.applock.AnyTextView;
import pe.talrolor.applock.AppLockUtils;
import pe.talrolor.applock.DrawerHomeActivity;
import pe.talrolor.applock.ImageDatabase;
import pe.talrolor.applock.R;
import pe.talrolor.applock.VideoFolderFragment;

/**
 * Shows the video whose path is in AppLockUtils.selectedVideoPath and whose name is in
 * AppLockUtils.selectedVideoName. From here the user can play it, share a copy, delete it or restore it to
 * its recorded location.
 */
public class VideoPreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    Button backButton, playButton, deleteButton, shareButton, restoreButton;
    /**
     * Created in onCreate on the main thread. Every progressUpdater post goes through this
     * handler, so a single removeCallbacks on it cancels the pending tick.
     */
    Handler handler;
    private AnyTextView leftTimeText;
    private AnyTextView rightTimeText;
    private AnyTextView videoNameText;
    private VideoView videoView;
    private InterstitialAd adInterstitial;
    SeekBar seekBar;
    private PlaybackHelper playbackState = new PlaybackHelper();

    /**
     * Self-rescheduling tick: each run posts itself again 100 ms later, so once started it keeps
     * running until removeCallbacks is called. That happens on pause in togglePlayback, on
     * completion, on share, delete and restore, and on back.
     */
    Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            int currentTime = videoView.getCurrentPosition();

            // The seek bar max is the duration in ms, set in onPrepared, so the position in ms can
            // be used as progress directly.
            seekBar.setProgress(currentTime);
            leftTimeText.setText( ( formatTime( currentTime, true ) ) );
            handler.postDelayed( progressUpdater, 100 );
        }
    };

    /**
     * Formats milliseconds as H:MM:SS. minutes is the total minute count and is shown modulo 60,
     * while hours is never wrapped. includeHours only pads hours below 10 with a zero; the hours
     * field is always present. Example: 3,725,000 ms gives hours 1, minutes 62 and seconds
     * (3,725,000 - 3,720,000)/1000 = 5, so "01:02:05", or "1:02:05" when includeHours is false.
     */
    public static String formatTime( int ms, boolean includeHours )
    {
        int hours = ms / (1000 * 60 * 60);
        int minutes = ms / (1000 * 60);
        // Subtracting the whole minutes leaves the sub-minute remainder, so seconds stays in
        // 0..59. Integer division drops the leftover milliseconds.
        int seconds = (ms - (minutes * 60 * 1000)) / 1000;
        String timeStr = ( includeHours && hours < 10 ? "0" : "" ) + hours + ":";
        timeStr += ( minutes % 60 < 10 ? "0" : "" ) + minutes % 60 + ":";
        timeStr += ( seconds < 10 ? "0" : "" ) + seconds;
        Log.d( "Last duration", "" + timeStr );

        return timeStr;
    }

    /**
     * Points the VideoView at the selected path and installs listeners that fire later, when the
     * player is prepared or reaches the end. Called once from onCreate.
     */
    private void setupVideoPlayer()
    {
        videoView.setVideoPath( AppLockUtils.selectedVideoPath );
        videoNameText.setText( AppLockUtils.selectedVideoName );
        videoView.setOnPreparedListener( new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared( final MediaPlayer mp )
            {
                // The duration is only known once the player is prepared, which is why the right
                // label and the seek bar max are set here and not in onCreate.
                int duration = mp.getDuration();

                rightTimeText.setText( "" + formatTime( duration, true ) );
                // Playback position and seek bar both start at 100 ms, so they agree before the
                // first tick.
                videoView.seekTo( 100 );

                seekBar.setMax( duration );
                seekBar.setProgress( 100 );
                Log.d( "TimeDu", "" + mp.getDuration() );
            }
        } );
        videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion( MediaPlayer mp )
            {
                // At the end, the updater stops and the position, seek bar and left label all
                // return to 100 ms. The next play tap therefore restarts near the beginning, and
                // the button shows the play icon again.
                handler.removeCallbacks( progressUpdater );
                videoView.pause();
                seekBar.setProgress( 100 );
                videoView.seekTo( 100 );
                leftTimeText.setText( formatTime( seekBar.getProgress(), true ) );
                playButton.setBackgroundResource( R.drawable.btnplay_selector );
            }
        } );
    }

    /**
     * Toggles on the player's own isPlaying state, not on a flag. Starting posts the first
     * progress tick 100 ms later; pausing removes any pending tick so the seek bar stops moving.
     */
    private void togglePlayback()
    {
        if( videoView.isPlaying() )
        {
            videoView.pause();
            handler.removeCallbacks( progressUpdater );
            playButton.setBackgroundResource( R.drawable.btnplay_selector );
        }
        else
        {
            videoView.start();
            playButton.setBackgroundResource( R.drawable.btnpause_selector );
            handler.postDelayed( progressUpdater, 100 );
        }
    }

    /**
     * Deletes the hidden file, removes its ImageDatabase row keyed by the video name, and asks
     * AppLockUtils to rescan the path with the video MIME type. Nothing happens if the file is
     * already gone. Runs on the DeleteVideoTask worker thread.
     */
    private void deleteVideoFile()
    {
        if( new File( AppLockUtils.selectedVideoPath ).exists() )
        {
            new File( AppLockUtils.selectedVideoPath ).delete();
            ImageDatabase db = new ImageDatabase( getApplicationContext() );
            db.deleteImage( AppLockUtils.selectedVideoName );
            db.close();
            AppLockUtils.rescanMediaFiles( this, new File( AppLockUtils.selectedVideoPath ), "video/*" );
        }
    }

    /**
     * Runs deleteVideoFile off the main thread and reuses the confirmation dialog as the progress
     * and result dialog. onPreExecute and onPostExecute run on the main thread and doInBackground
     * on a worker; after deletion the activity leaves through onBackPressed.
     */
    public class DeleteVideoTask extends AsyncTask<Void, Void, Void>
    {
        SweetAlertDialog dialog;

        public DeleteVideoTask( SweetAlertDialog dialog )
        {
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            dialog.setTitleText( "Deleting..." );
            // Not cancelable, so the dialog cannot be dismissed while the file is being removed.
            dialog.setCancelable( false );
            dialog.changeAlertType( SweetAlertDialog.PROGRESS_TYPE );
        }

        @Override
        protected Void doInBackground( Void... voids )
        {
            deleteVideoFile();
            return null;
        }

        @Override
        protected void onPostExecute( Void aVoid )
        {
            super.onPostExecute( aVoid );
            dialog.setTitleText( "Deleted!" )
                    .setContentText( "Your Video file has been deleted!" )
                    .setConfirmText( "OK" )
                    .setConfirmClickListener( null )
                    .changeAlertType( SweetAlertDialog.SUCCESS_TYPE );
            // The dialog is dismissed right after switching to the success type. onBackPressed
            // then stops the progress updater and closes the screen.
            dialog.dismiss();
            onBackPressed();
        }
    }

    /**
     * Sets AppLockUtils.shareFolderPath, the folder that share copies go into. mkdir creates only the
     * last path element.
     */
    void createAppFolder()
    {
        // The folder is the external storage root plus the app_name string. shareVideo builds its
        // copy target from this field and onResume empties it, so both depend on this running
        // first.
        AppLockUtils.shareFolderPath =
                Environment.getExternalStorageDirectory() + "/" + getResources().getString( R.string.app_name );
        File appPathDirectory = new File( AppLockUtils.shareFolderPath );
        if( !appPathDirectory.exists() )
        {
            appPathDirectory.mkdir();
        }
    }

    /**
     * Shows the interstitial only if one is ready; otherwise it just starts a load, so this call
     * never waits for an ad.
     */
    public void showAd()
    {
        if( adInterstitial.isLoaded() )
        {
            adInterstitial.show();
        }
        else
        {
            loadAd();
        }
    }

    protected void loadAd()
    {
        // The guard stops repeated calls from issuing a second request while one is in flight or
        // an ad is already waiting.
        if( !adInterstitial.isLoading() && !adInterstitial.isLoaded() )
        {
            AdRequest adRequest = new AdRequest.Builder().build();

            adInterstitial.loadAd( adRequest );
        }
    }

    /**
     * Copies the file at AppLockUtils.selectedVideoPath into the share folder and offers that
     * copy to a share chooser. The copy is deleted in onResume, which runs again when the chooser
     * returns.
     */
    public void shareVideo()
    {
        Toast.makeText( this, "Wait until you share & upload your file!", Toast.LENGTH_SHORT ).show();
        final File sourceFile = new File( AppLockUtils.selectedVideoPath );
        Log.d( "jordan from", sourceFile.getAbsolutePath() );
        // The target is the share folder plus the stored name, so sharing the same video again
        // writes to the same path.
        final File targetFile = new File( AppLockUtils.shareFolderPath + "/" + AppLockUtils.selectedVideoName );
        Log.d( "jordan to", targetFile.getAbsolutePath() );

        try
        {
            AsyncTask<Void, Void, Void> shareTask = new AsyncTask<Void, Void, Void>()
            {
                // Set on the worker thread and read in onPostExecute. AsyncTask orders these two
                // steps, so the value set by the copy is visible there.
                boolean copied;

                @Override
                protected Void doInBackground( Void... params )
                {

                    try
                    {
                        // An IOException from the copy is only printed; onPostExecute then shares
                        // nothing.
                        org.apache.commons.io.FileUtils.copyFile( sourceFile.getAbsoluteFile(), targetFile );
                        copied = true;
                    }
                    catch( IOException e )
                    {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute( Void aVoid )
                {
                    super.onPostExecute( aVoid );
                    if( !copied )
                    {
                        Toast.makeText( VideoPreviewActivity.this, "Unable to share this file!", Toast.LENGTH_SHORT ).show();
                        return;
                    }

                    Uri shareUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile( VideoPreviewActivity.this, getPackageName() + ".provider", targetFile )
                            : Uri.fromFile( targetFile );
                    Intent shareIntent = new Intent( Intent.ACTION_SEND );
                    shareIntent.setType( "video/*" );
                    shareIntent.putExtra( Intent.EXTRA_STREAM, shareUri );
                    // The chooser lets the user pick the receiving app; when control returns,
                    // onResume deletes the copy.
                    startActivity( Intent.createChooser( shareIntent, "Share Video" ) );
                }
            };
            // execute returns at once. The surrounding catch only sees exceptions thrown while
            // creating or starting the task, not failures inside it.
            shareTask.execute();
        }
        catch( Exception e )
        {
            Log.d( "Error to share", e.getLocalizedMessage() );
        }
    }

    @Override
    public void onBackPressed()
    {
        // The updater is stopped first, because a posted tick would otherwise keep running against
        // the VideoView after finish. showAd may only start a load; finish runs either way.
        handler.removeCallbacks( progressUpdater );
        showAd();
        finish();
    }

    @Override
    public void onClick( View v )
    {
        // Buttons are told apart by reference against the fields set in onCreate. Share, delete
        // and restore pause first, so the updater does not keep ticking under a dialog or chooser.
        if( v == shareButton )
        {
            if( videoView.isPlaying() )
            {
                videoView.pause();
                handler.removeCallbacks( progressUpdater );
                playButton.setBackgroundResource( R.drawable.btnplay_selector );
            }
            shareVideo();
        }
        else if( v == backButton )
        {
            onBackPressed();
        }
        else if( v == deleteButton )
        {
            if( videoView.isPlaying() )
            {
                videoView.pause();
                handler.removeCallbacks( progressUpdater );
                playButton.setBackgroundResource( R.drawable.btnplay_selector );
            }
            new SweetAlertDialog( this, SweetAlertDialog.WARNING_TYPE )
                    .setTitleText( "Are you sure?" )
                    .setContentText( "Won't be able to recover this file!" )
                    .setConfirmText( "Yes,Delete it!" )
                    .setCancelText( "No,cancel!" )
                    .showCancelButton( true )
                    .setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick( SweetAlertDialog sweetAlertDialog )
                        {
                            // The confirm dialog itself is handed over, and DeleteVideoTask turns
                            // it into the progress and then the result dialog.
                            new DeleteVideoTask( sweetAlertDialog ).execute();
                        }
                    } )
                    .setCancelClickListener( new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick( SweetAlertDialog sweetAlertDialog )
                        {
                            sweetAlertDialog.cancel();
                        }
                    } )
                    .show();
        }
        else if( v == restoreButton )
        {
            if( videoView.isPlaying() )
            {
                videoView.pause();
                handler.removeCallbacks( progressUpdater );
                playButton.setBackgroundResource( R.drawable.btnplay_selector );
            }
            final SweetAlertDialog pDialog = new SweetAlertDialog( this, SweetAlertDialog.WARNING_TYPE )
                    .setTitleText( "Are you sure?" )
                    .setContentText( "You want to restore this video!" )
                    .setConfirmText( "Yes,Restore it!" )
                    .setCancelText( "No,cancel!" )
                    .showCancelButton( true )
                    .setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick( final SweetAlertDialog sDialog )
                        {
                            // The move and the database update run on a worker. The dialog is
                            // dismissed and the UI refreshed only in onPostExecute, on the main
                            // thread.
                            AsyncTask<Void, Void, Void> restoreVideo = new AsyncTask<Void, Void, Void>()
                            {
                                boolean restored;

                                @Override
                                protected Void doInBackground( Void... params )
                                {

                                    ImageDatabase db = new ImageDatabase( getApplicationContext() );
                                    try
                                    {
                                        File fromFile = new File( AppLockUtils.selectedVideoPath );
                                        // The destination is the original location that
                                        // ImageDatabase recorded under the video name.
                                        File toFile = new File( db.getRealPath( AppLockUtils.selectedVideoName ) );

                                        // Commons IO moveFile throws if the destination already
                                        // exists. Any exception here leaves restored false and
                                        // keeps the database row, because deleteImage runs only
                                        // after a successful move.
                                        org.apache.commons.io.FileUtils.moveFile( fromFile, toFile );

                                        db.deleteImage( AppLockUtils.selectedVideoName );
                                        restored = true;
                                    }
                                    catch( Exception e )
                                    {
                                        Log.d( "Error to restore", String.valueOf( e ) );
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute( Void aVoid )
                                {
                                    super.onPostExecute( aVoid );
                                    if( !restored )
                                    {
                                        sDialog.dismiss();
                                        Toast.makeText( VideoPreviewActivity.this, "Unable to restore this file!", Toast.LENGTH_SHORT ).show();
                                        return;
                                    }

                                    AppLockUtils.rescanMediaFiles( VideoPreviewActivity.this, new File( AppLockUtils.selectedVideoPath ),
                                            "video/*" );
                                    // VideoFolderFragment.adapter is reached through a static
                                    // field and is told its data changed, so the folder list
                                    // redraws before this screen closes.
                                    VideoFolderFragment.adapter.notifyDataSetChanged();
                                    sDialog.dismiss();
                                    onBackPressed();
                                }
                            };
                            restoreVideo.execute();
                        }
                    } )
                    .setCancelClickListener( new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick( SweetAlertDialog sweetAlertDialog )
                        {
                            sweetAlertDialog.cancel();
                        }
                    } );
            pDialog.show();
        }
        else if( v == playButton )
        {
            togglePlayback();
        }
    }

    /**
     * createAppFolder runs here, before onResume reads AppLockUtils.shareFolderPath.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_video_preview );
        // The handler is made on the main thread, so progressUpdater runs there and may touch
        // views.
        handler = new Handler();

        videoView = (VideoView) findViewById( R.id.videoview );
        seekBar = (SeekBar) findViewById( R.id.seekBar );
        seekBar.setOnSeekBarChangeListener( this );

        leftTimeText = (AnyTextView) findViewById( R.id.tvLeftSeek );
        rightTimeText = (AnyTextView) findViewById( R.id.tvRightSeek );
        videoNameText = (AnyTextView) findViewById( R.id.txtVideoName );

        playButton = (Button) findViewById( R.id.btnPlay );
        backButton = (Button) findViewById( R.id.btnBack );
        deleteButton = (Button) findViewById( R.id.btnDelete );
        restoreButton = (Button) findViewById( R.id.btnRestore );
        shareButton = (Button) findViewById( R.id.btnShare );

        shareButton.setOnClickListener( this );
        playButton.setOnClickListener( this );
        backButton.setOnClickListener( this );
        deleteButton.setOnClickListener( this );
        restoreButton.setOnClickListener( this );

        // setupVideoPlayer must come after the views are found, since its listeners write to them.
        setupVideoPlayer();
        createAppFolder();
    }

    /**
     * User drags are not forwarded to the VideoView; the seek bar is driven from the player side.
     */
    @Override
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {

    }

    @Override
    public void onStartTrackingTouch( SeekBar seekBar )
    {

    }

    @Override
    public void onStopTrackingTouch( SeekBar seekBar )
    {

    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Remove the copies left behind in the share folder
        String folderPath = AppLockUtils.shareFolderPath;
        File folder = new File( folderPath );
        // isDirectory is false for a missing folder and listFiles can return null, so both are
        // checked before the loop. Every file in the folder is deleted, not just the last shared
        // copy.
        if( folder.isDirectory() )
        {
            File[] files = folder.listFiles();
            if( files != null )
            {
                for( int i = 0; i < files.length; i++ )
                {
                    if( files[i].exists() )
                    {
                        files[i].delete();
                        AppLockUtils.rescanMediaFiles( getApplicationContext(), files[i], "image/*" );
                    }
                }
            }
        }

        // A new InterstitialAd is created on each resume and starts loading at once. onAdClosed
        // loads again, so the next showAd can find an ad ready.
        adInterstitial = new InterstitialAd( this );
        adInterstitial.setAdUnitId( getResources().getString( R.string.iid ) );
        loadAd();
        adInterstitial.setAdListener( new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                loadAd();
            }
        } );
    }
}
