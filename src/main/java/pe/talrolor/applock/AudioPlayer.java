/*
 * Plays one audio file whose path and display name arrive as the "path" and "filename" intent
 * extras, showing its embedded cover art, title, elapsed and total time, and a seek bar. The play
 * toggle creates a MediaPlayer, and a Handler-posted runnable refreshes the time and seek bar
 * every 100 ms until a stop block resets the player, fields and display. Share, delete and restore
 * each run as an AsyncTask that first stops playback; delete and restore close the screen on
 * success. All of these share the fields mediaPlayer, currentPosition, duration and isPaused. On
 * pause the player is released, and 500 ms later a timer may close the screens or open the lock
 * screen.
 */
package pe.talrolor.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.dalraria.StartActivity;
import com.dalraria.StartLockActivity;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own click listener for the share, delete and restore buttons and its own
 * checked-change listener for the play toggle, so both callbacks tell the views apart by reference
 * or by id.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class AudioPlayer extends Activity implements OnClickListener , OnCheckedChangeListener {

	AnyTextView songNameView, startTimeView, endTimeView;
	ToggleButton playToggle;
	SeekBar seekBar;
	ImageView coverImage;
	Button backButton,shareButton,deleteButton,restoreButton;

	/**
	 * mediaPlayer is null until the first play and again after onPause; every block that touches
	 * it, except the runnables, checks for null first.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Both hold milliseconds as doubles and are cast to int or long at each use; every stop block
	 * sets them back to 0.
	 */
	double currentPosition = 0, duration = 0;
	/**
	 * Runs progressUpdater on the thread that built this activity, which is the UI thread, so the
	 * runnable may update views directly.
	 */
	Handler progressHandler = new Handler();
	String filePath;
	String fileName;
	TelephonyManager telephonyManager;
	ActivityManager activityManager;
	PowerManager powerManager;

	int screenHeight, screenWidth;
	/**
	 * Every assignment in this class sets this to false.
	 */
	boolean isPaused;

	/**
	 * Returns a power-of-two sampling factor for BitmapFactory, read from the outHeight and
	 * outWidth left by a bounds-only decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // An image no larger than the request on both sides keeps factor 1.
	    if (height > reqHeight || width > reqWidth) {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    // Example: a 2000x2000 image with a 588x588 request has halves of 1000; 1000/1 > 588
	    // doubles the factor to 2, then 1000/2 = 500 stops the loop, so 2 is returned and a
	    // 1000x1000 bitmap is decoded.
	    return inSampleSize;
	}
	/**
	 * Does nothing when the file is already gone, so the database entry is then kept. Otherwise it
	 * removes the file, then, only if that succeeded, its database row by name, then triggers a
	 * media rescan.
	 */
	private void deleteAudioFile() {
		if(new File(filePath).exists()){
			// Delete the selected file and its database entry
			ImageDatabase imageDatabase=new ImageDatabase(getApplicationContext());
			if (new File(filePath).delete())
				imageDatabase.deleteImage(fileName);
			imageDatabase.close();
			// The rescan runs whenever the file existed at the check, even if delete() returned
			// false.
			AppLockUtils.rescanMediaFiles(AudioPlayer.this, new File(filePath),"audio/*");
		
		}
		
	}
	void createStorageDirectory() {
		// Sets the shared AppLockUtils.shareFolderPath. shareFile and other users of that
		// field read it, so this must run before any share.
		AppLockUtils.shareFolderPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
		File directory = new File(AppLockUtils.shareFolderPath);

		if (!directory.exists()) {
			// mkdir creates only this single folder under the external storage root, and its
			// result is not checked.
			directory.mkdir();
		}

	}
	
	/**
	 * Copies the file at filePath into the app folder on external storage,
	 * then offers the copy through a share chooser. Playback is stopped first.
	 */
	public void shareFile() {
		
		Toast.makeText(AudioPlayer.this, "Wait until you share & upload your file!", Toast.LENGTH_SHORT).show();
		final File sourceFile = new File(filePath);
		// The copy keeps the display name from the intent, so sharing the same name twice writes
		// over the earlier copy.
		final File targetFile = new File(AppLockUtils.shareFolderPath+"/"+fileName);
		try {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// This is the same reset used on completion and when the toggle is turned off.
					// It resets the player to its idle state and stops the progress loop before
					// the copy starts.
					if (mediaPlayer != null) {
						playToggle.setBackgroundResource(R.drawable.btnplay_selector);
						isPaused = false;
						mediaPlayer.stop();
						mediaPlayer.reset();
						currentPosition = 0;
						progressHandler.removeCallbacks(progressUpdater);
						duration = 0;
						startTimeView.setText("00:00");
						endTimeView.setText("00:00");
						seekBar.setProgress(0);
					}
				}


				@Override
				protected Void doInBackground(Void... params) {

					try {
						// A failed copy cancels the task, so the chooser does not open.
						org.apache.commons.io.FileUtils.copyFile(sourceFile.getAbsoluteFile(), targetFile);
					} catch (IOException e) {
						e.printStackTrace();
						cancel(false);
					}
					return null;
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					Toast.makeText(AudioPlayer.this, "Unable to share this file!", Toast.LENGTH_SHORT).show();
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// The shared URI is that of the copy, not of the source file, and goes through the
					// file provider from Android 7 on.
					Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", targetFile) : Uri.fromFile(targetFile);
					// Logs the URI handed to the chooser under the tag "shareuri".
					Log.d("shareuri", uri.toString());
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("audio/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(shareIntent, "Share Music"));
				}
			}.execute();
		} catch (Exception e) {
			
			// Only exceptions thrown while creating or starting the task reach this catch; copy
			// failures are handled inside doInBackground.
			Log.d("Error to share", e.getLocalizedMessage());
			
		}
	}

	/**
	 * At the end of playback, resets the player and the display so that the next play starts a
	 * fresh player from the beginning.
	 */
	OnCompletionListener onCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {

			if (mediaPlayer != null) {
				playToggle.setBackgroundResource(R.drawable.btnplay_selector);
				isPaused = false;
				mediaPlayer.stop();
				// After reset the player is idle and must be prepared again, which is why the play
				// branch creates a new one.
				mediaPlayer.reset();
				currentPosition = 0;
				progressHandler.removeCallbacks(progressUpdater);
				duration = 0;
				startTimeView.setText("00:00");
				endTimeView.setText("00:00");
				seekBar.setProgress(0);
			}

		}
	};

	/**
	 * Only the play toggle is handled here. Checking it starts playback, and unchecking it stops
	 * and resets playback.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {

		case R.id.toggleButton_play:
			if (isChecked) {
				// Because isPaused is always false here, any old player is released and a new one
				// is created from filePath, so every play starts from the beginning.
				if (!isPaused) {
					if (mediaPlayer != null)
						mediaPlayer.release();
					mediaPlayer = MediaPlayer.create(this, Uri.parse(filePath));
				}
				mediaPlayer.setOnCompletionListener(onCompletionListener);
				isPaused = false;
				mediaPlayer.start();
				playToggle.setBackgroundResource(R.drawable.btnpause_selector);
				// The duration becomes the seek bar maximum, so seek bar progress and player
				// position share the same millisecond scale.
				duration = mediaPlayer.getDuration();
				currentPosition = mediaPlayer.getCurrentPosition();

				seekBar.setMax((int) duration);

				// Builds mm:ss from whole minutes and leftover seconds. Example: 125000 ms gives 2
				// minutes and 125 - 120 = 5 seconds, shown as "02:05".
				endTimeView.setText(String.format(
						"%02d:%02d",
						TimeUnit.MILLISECONDS.toMinutes((long) duration),
						TimeUnit.MILLISECONDS.toSeconds((long) duration)
								- TimeUnit.MINUTES
										.toSeconds(TimeUnit.MILLISECONDS
												.toMinutes((long) duration))));
				startTimeView
						.setText(String.format(
								"%02d:%02d",
								TimeUnit.MILLISECONDS
										.toMinutes((long) currentPosition),
								TimeUnit.MILLISECONDS
										.toSeconds((long) currentPosition)
										- TimeUnit.MINUTES
												.toSeconds(TimeUnit.MILLISECONDS
														.toMinutes((long) currentPosition)))

				);
				seekBar.setProgress((int) currentPosition);

				// Starts the 100 ms refresh loop. It runs until a stop block or onPause removes
				// it.
				progressHandler.postDelayed(progressUpdater, 100);

			} else {
				// Turning the toggle off fully stops and resets the player rather than pausing it.
				if (mediaPlayer != null) {
					playToggle.setBackgroundResource(R.drawable.btnplay_selector);
					isPaused = false;
					mediaPlayer.stop();
					mediaPlayer.reset();
					currentPosition = 0;
					progressHandler.removeCallbacks(progressUpdater);
					duration = 0;
					startTimeView.setText("00:00");
					endTimeView.setText("00:00");
					seekBar.setProgress(0);
				}
			}
			break;

		}
	}

	/**
	 * Copies the player position into currentPosition and the display, then reposts itself. It
	 * dereferences mediaPlayer without a check, so it must be removed before the player is
	 * released.
	 */
	Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			currentPosition = mediaPlayer.getCurrentPosition();
			startTimeView
					.setText(String.format(
							"%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes((long) currentPosition),
							TimeUnit.MILLISECONDS.toSeconds((long) currentPosition)
									- TimeUnit.MINUTES
											.toSeconds(TimeUnit.MILLISECONDS
													.toMinutes((long) currentPosition)))

					);
			seekBar.setProgress((int) currentPosition);
			// Reposting on every run keeps the loop alive; removeCallbacks is the only way it
			// ends.
			progressHandler.postDelayed(this, 100);
		}
	};

	Handler seekForwardHandler = new Handler();
	/**
	 * Steps forward 5000 ms every 500 ms while the next step stays within duration. Example: at
	 * 58000 of 60000, 63000 exceeds the limit and the loop stops without seeking.
	 */
	Runnable seekForwardRunner = new Runnable() {

		@Override
		public void run() {
			if (((int) currentPosition + 5000) <= duration) {
				currentPosition += 5000;
				mediaPlayer.seekTo((int) currentPosition);
				seekForwardHandler.postDelayed(this, 500);
			}
		}
	};

	Handler seekBackwardHandler = new Handler();
	/**
	 * Steps back 5000 ms every 500 ms while the result stays above 0. Example: at 5000, 0 is not
	 * above 0, so the position is left as it is and the loop stops.
	 */
	Runnable seekBackwardRunner = new Runnable() {

		@Override
		public void run() {
			if (((int) currentPosition - 5000) > 0) {
				currentPosition -= 5000;
				mediaPlayer.seekTo((int) currentPosition);
				seekBackwardHandler.postDelayed(this, 500);
			}
		}
	};

	@Override
	public void onClick(View v) {

		// Views are matched by reference against the buttons stored in onCreate.
		if (v == shareButton) {
			shareFile();
		} else if (v == deleteButton) {
			// Deletion starts only from the dialog's confirm button. The same dialog is then
			// handed to the task, which turns it into a progress state.
			new SweetAlertDialog(AudioPlayer.this, SweetAlertDialog.WARNING_TYPE)
			.setTitleText("Are you sure?")
			.setContentText("Won't be able to recover this file!")
			.setConfirmText("Yes,Delete it!")
			.setCancelText("No,cancel!")
			.showCancelButton(true)
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					new DeleteAudioTask(sDialog).execute();
				}
			})
			.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.cancel();
				}
			})
					.show();

		} else if (v ==restoreButton){
			// Restoring moves the file back out of the app and removes its database row, then
			// closes this screen.
			new SweetAlertDialog(AudioPlayer.this, SweetAlertDialog.WARNING_TYPE)
					.setTitleText("Are you sure?")
					.setContentText("You want to restore this audio file!")
					.setConfirmText("Yes,Restore it!")
					.setCancelText("No,cancel!")
					.showCancelButton(true)
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(final SweetAlertDialog sweetDialog) {
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected void onPreExecute() {
									// Stops playback before the move so the player is reset and no
									// longer playing the file being moved.
									if (mediaPlayer != null) {
										playToggle.setBackgroundResource(R.drawable.btnplay_selector);
										isPaused = false;
										mediaPlayer.stop();
										mediaPlayer.reset();
										currentPosition = 0;
										progressHandler.removeCallbacks(progressUpdater);
										duration = 0;
										startTimeView.setText("00:00");
										endTimeView.setText("00:00");
										seekBar.setProgress(0);
									}
									super.onPreExecute();
								}

								@Override
								protected Void doInBackground(Void... params) {
									// The destination is the path the database returns for
									// fileName.
									ImageDatabase imageDatabase=new ImageDatabase(AudioPlayer.this.getApplicationContext());
									try {

										// The database row is deleted only if the call above did
										// not throw. On any exception both the file and the row
										// stay as they were, and the task is cancelled.
										org.apache.commons.io.FileUtils.moveFile(new File(filePath), new File(imageDatabase.getRealPath(fileName)));
										imageDatabase.deleteImage(fileName);
									} catch (Exception e) {
										Log.d("Error to restore", String.valueOf(e));
										cancel(false);
									}
									return null;
								}

								@Override
								protected void onCancelled() {
									super.onCancelled();
									sweetDialog.dismiss();
									Toast.makeText(AudioPlayer.this, "Unable to restore this file!", Toast.LENGTH_SHORT).show();
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									// The rescan and the closing of this screen run only when the
									// restore succeeded.
									AppLockUtils.rescanMediaFiles(AudioPlayer.this.getApplicationContext(), new File(filePath), "audio/*");
									sweetDialog.dismiss();
									onBackPressed();

								}
							}.execute();

						}
					})
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
						}
					})
					.show();

		}

	}


	/**
	 * Deletes the current file in the background while the confirm dialog shows a "Deleting..."
	 * state. It then dismisses the dialog and leaves the screen.
	 */
	public class DeleteAudioTask extends AsyncTask<Void, Void, Void> {

		SweetAlertDialog dialog;

		public DeleteAudioTask(SweetAlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Restyles the confirm dialog in place instead of opening a new one, and makes it
			// non-cancelable while the work runs.
			dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
			dialog.setTitleText("Deleting...");
			dialog.setCancelable(false);
			dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			if (mediaPlayer != null) {
				playToggle.setBackgroundResource(R.drawable.btnplay_selector);
				isPaused = false;
				mediaPlayer.stop();
				mediaPlayer.reset();
				currentPosition = 0;
				progressHandler.removeCallbacks(progressUpdater);
				duration = 0;
				startTimeView.setText("00:00");
				endTimeView.setText("00:00");
				seekBar.setProgress(0);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread, so the file and database work stay off the UI thread.
			deleteAudioFile();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			dialog.setTitleText("Deleted!")
					.setContentText("Your imaginary file has been deleted!")
					.setConfirmText("OK")
					.setConfirmClickListener(null)
					.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			// The dialog is dismissed right after being updated, and the screen closes whether or
			// not a file was actually removed.
			dialog.dismiss();
			onBackPressed();
		}
	}

	/**
	 * Binds the views and listeners, reads the intent extras, and fills in the cover art and title
	 * from the file's metadata before any playback starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.music_player);
		// Sets AppLockUtils.shareFolderPath here so that it is ready before any share.
		createStorageDirectory();
		backButton=(Button)findViewById(R.id.back);
		shareButton=(Button)findViewById(R.id.btnShare);
		deleteButton=(Button)findViewById(R.id.btnDelete);
		restoreButton =(Button)findViewById(R.id.btnRestore);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		songNameView = (AnyTextView) findViewById(R.id.textView_song_name);
		startTimeView = (AnyTextView) findViewById(R.id.textView_start);
		endTimeView = (AnyTextView) findViewById(R.id.textView_end);
		playToggle = (ToggleButton) findViewById(R.id.toggleButton_play);
		playToggle.setOnCheckedChangeListener(this);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		restoreButton.setOnClickListener(this);

		coverImage = (ImageView) findViewById(R.id.imageView1_song_image);

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The screen width sets the requested cover size below; the height is stored but is not
		// used in this method.
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		Intent intent = getIntent();
		// Both extras are expected to be present; filePath feeds the metadata reader, playback and
		// the file operations.
		filePath = intent.getStringExtra("path");
		fileName=intent.getStringExtra("filename");

		
		

		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		BitmapFactory.Options options=new BitmapFactory.Options();

		mediaMetadataRetriever.setDataSource(filePath);
		byte[] data = mediaMetadataRetriever.getEmbeddedPicture();
		// convert the byte array to a bitmap
		if (data != null) {

			// This is a two-pass decode. The first pass reads only the bounds, the sample factor
			// is computed from them, and the second pass decodes the scaled bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length,options);
			// The target side is 588/720 of the screen width. It is multiplied before dividing so
			// integer division loses little. Example: a width of 1080 gives 588*1080/720 = 882.
			options.inSampleSize = calculateInSampleSize(options, ((588*screenWidth)/720), (((588*screenWidth)/720)));
			options.inJustDecodeBounds = false;
			
			Bitmap bitmap=BitmapFactory.decodeByteArray(data, 0, data.length,options);
			// A failed decode falls back to the bundled placeholder through Glide. When the file
			// has no embedded picture at all, the image view keeps its layout default.
			if (bitmap != null)
				coverImage.setImageBitmap(bitmap);
			else
				Glide.with(AudioPlayer.this).load(Integer.valueOf(R.drawable.musicth)).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.musicth)).into(coverImage);
							
		}
		
	  String songName = mediaMetadataRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			// Falls back to the filename extra when the file has no title tag.
			if (songName != null)
				songNameView.setText(songName + "");
			else
				songNameView.setText(getIntent().getStringExtra("filename")+"");
		try {
			// Releases the retriever once the picture and title have been read; it is not used
			// after this point.
			mediaMetadataRetriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/R-R.ttf");
		songNameView.setTypeface(typeface);
		

		// Seeking is applied only when the user lets go of the thumb. The two other callbacks do
		// nothing, so dragging does not move playback.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek bar maximum equals the duration, so the progress value is already a
				// position in milliseconds.
				currentPosition = seekBar.getProgress();
				startTimeView
						.setText(String.format(
								"%02d:%02d",
								TimeUnit.MILLISECONDS.toMinutes((long) currentPosition),
								TimeUnit.MILLISECONDS.toSeconds((long) currentPosition)
										- TimeUnit.MINUTES
												.toSeconds(TimeUnit.MILLISECONDS
														.toMinutes((long) currentPosition)))

						);
				seekBar.setProgress((int) currentPosition);
				// Without a player, only the displayed time and progress change.
				if (mediaPlayer != null)
					mediaPlayer.seekTo((int) currentPosition);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	/**
	 * Fully releases the player on every pause, so returning to this screen needs a new play,
	 * which starts from the beginning.
	 */
	@Override
	protected void onPause() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// The progress loop is removed before release because progressUpdater reads
			// mediaPlayer without a null check.
			progressHandler.removeCallbacks(progressUpdater);
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (telephonyManager != null) {
			// The checks run once, 500 ms after pausing, on the Timer's own thread rather than the
			// UI thread.
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					// An incoming call, or a top task from another package, closes both
					// StartActivity.instance and this screen.
					if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING
							|| !activityManager.getRunningTasks(1).get(0).topActivity
									.getPackageName().contains(getPackageName())) {
						StartActivity.instance.finish();
						finish();
					}
					// If the screen is off, the lock activity is started and both screens are
					// finished. This can happen after the branch above has already run.
					if (!powerManager.isScreenOn()) {
						startActivity(new Intent(getApplicationContext(),
								StartLockActivity.class));
						StartActivity.instance.finish();

						finish();
					}
				}
			};
			timer.schedule(timerTask, 500);
		}
		super.onPause();
	}

	/**
	 * Resuming does not restart playback, because onPause released the player.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
