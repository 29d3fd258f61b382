/*
 * Shows the folders and audio tracks under the locker directory and lets the user open a track,
 * browse into folders, create and delete folders, import tracks picked on another screen, and
 * delete or restore checked tracks. Background work runs in AsyncTasks that share the static
 * fileItems list, its allItems mirror, currentPath, the adapter and the ImageDatabase. Each task
 * changes the lists off the UI thread and then refreshes the adapter in onPostExecute.
 * onCreateView must run before any task, because it sets listView, database and screenWidth.
 * onResume then starts LoadFilesTask, which builds the adapter. onPause schedules a delayed check
 * that can close the app's activities.
 */
package pe.talrolor.applock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.dalraria.StartActivity;
import com.dalraria.StartLockActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import pe.talrolor.applock.Audio.AudioEntry;
import pe.talrolor.applock.Audio.SelectAudioActivity;

public class FileBrowserFragment extends android.support.v4.app.Fragment implements
		DrawerHomeActivity.BackPressedListener {

	/**
	 * Rows shown by the list. LoadFilesTask replaces this list and builds a new adapter on the new
	 * instance. Because it is static, every instance of the fragment reads and writes the same
	 * list.
	 */
	public static ArrayList<AudioItem> fileItems;
	public ImageView addFolderButton;

	/**
	 * Kept in step with fileItems by the same adds and removes. LoadFilesTask refills it from the
	 * freshly loaded list.
	 */
	ArrayList<AudioItem> allItems = new ArrayList<AudioItem>();

	public String storagePath = DrawerHomeActivity.folderPath;
	/**
	 * The folder being listed. An item click sets it to a subfolder, and onBack trims its last
	 * segment. Loading, importing, folder creation and file deletion all build paths from it.
	 */
	public String currentPath = DrawerHomeActivity.folderPath;
	public String homePath = DrawerHomeActivity.folderPath;
	public static int sortAlphaAscendingId = R.id.byAlphaAscending;
	ListView listView;
	private FloatingActionMenu floatMenu;
	FloatingActionButton addMusicButton;
	/**
	 * Scratch bitmap that the import and load loops overwrite before building each track item.
	 * Each AudioItem keeps the bitmap it was given at that moment.
	 */
	static Bitmap albumArt;
	View rootView;
	/**
	 * True while row checkboxes and the bottom bar are shown. It decides what a long press and the
	 * back key do.
	 */
	boolean selectionMode;
	AudioListAdapter adapter;
	/**
	 * Tracks the select-all toggle, so the next tap on that button does the opposite.
	 */
	boolean allSelected = false;
	ImageDatabase database;
	/**
	 * Stored with every imported record as its type.
	 */
	private String mimeType = "audio/* ";
	Toolbar toolbar;
	/**
	 * Bitmap target sizes scale from a 480-pixel baseline. On a 1080-pixel-wide screen, 110 * 1080
	 * / 480 gives 247 pixels for art and 80 * 1080 / 480 gives 180 pixels for the import
	 * placeholder.
	 */
	int screenWidth;
	int screenHeight;
	ActivityManager activityManager;
	TelephonyManager telephonyManager;
	PowerManager powerManager;
	Typeface typeface;
	LinearLayout bottomLayout;
	Button selectFileButton;
	/**
	 * Index in fileItems of the folder last long-pressed. deleteSelectedFolder and
	 * DeleteFolderTask read it later, so the list must not change in between.
	 */
	int selectedPosition = 0;
	/**
	 * Set to true whenever a single checked file goes through the restore path.
	 */
	boolean fileRestored;
	public static String query = "";

	/**
	 * A track opens AudioPlayer with its path and file name as extras. A folder becomes
	 * currentPath and is loaded in place of the current listing.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AudioItem item = fileItems.get(position);
			if (item.isFile) {
				Intent intent = new Intent(getActivity(),
						AudioPlayer.class);
				intent.putExtra("path", item.path);
				intent.putExtra("filename", item.name);
				startActivity(intent);
			} else {
				// Emptying the shared list blanks the current adapter until LoadFilesTask installs
				// a new one.
				fileItems.clear();
				currentPath = item.path;
				new LoadFilesTask().execute();
			}
		}
	};

	/**
	 * Restores checked items to the paths recorded in the database at import time, then drops them
	 * from both lists. A file whose recorded path is missing, or whose copy fails, stays in the
	 * locker.
	 */
	class RestoreFilesTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The confirm dialog is dismissed before work starts. A separate progress dialog reports
		 * the result.
		 */
		SweetAlertDialog confirmDialog, progressDialog;

		public RestoreFilesTask(SweetAlertDialog confirmDialog) {
			this.confirmDialog = confirmDialog;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("asd", "1");
			// A Looper is prepared so that work on this thread can create handlers.
			if (Looper.myLooper() == null)
				Looper.prepare();
			// Each checked item is either a folder, which is restored file by file, or a single
			// file, whose destination is looked up by its name.
			ArrayList<AudioItem> selectedItems = adapter.getCheckedItems();
			for (AudioItem item : selectedItems) {
				File f = new File(item.path);
				boolean moved = false;
				if (f.isDirectory()) {
					// Recurses through the folder and moves back every nested file that has a
					// record.
					restoreFolder(f);
				} else {
					fileRestored = true;
					f = new File(item.path);
					// The key is the bare file name recorded at import, so renaming the locker
					// copy breaks the lookup.
					String destPath = database.getRealPath(item.name);
					if (destPath != null) {
						try {
							File newFile = new File(destPath);
							org.apache.commons.io.FileUtils.moveFile(f, newFile);
							database.deleteImage(item.name);
							// Rescans the old location and the new one, so the media index drops
							// the locker copy and picks up the restored file.
							AppLockUtils
									.rescanMediaFiles(
											getActivity().getApplicationContext(),
											f, "audio/*");
							AppLockUtils.rescanMedia(getActivity()
									.getApplicationContext(), newFile,
									"audio/*");
							moved = true;
						} catch (IOException e) {
							Log.d("main", "Exception during Move: " + e);
						}
					}

				}
				// For a folder, moved stays false, so the directory is deleted here. File.delete
				// succeeds only if restoreFolder emptied it.
				if (!moved && f.isDirectory())
					f.delete();
				// The item leaves both lists whatever the move outcome was. The adapter is only
				// notified in onPostExecute, on the UI thread.
				fileItems.remove(item);
				allItems.remove(item);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
			// The dialog is switched to its success state and then dismissed straight away.
			progressDialog
					.setTitleText("File Restored!")
					.setContentText("Your file is restored!")
					.setConfirmText("OK")
					.setConfirmClickListener(null)
					.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work. The progress dialog cannot be
			// cancelled, so the user waits for the task to finish.
			confirmDialog.dismiss();
			progressDialog = new SweetAlertDialog(getActivity(),
					SweetAlertDialog.PROGRESS_TYPE);
			progressDialog.getProgressHelper().setBarColor(
					Color.parseColor("#03506D"));
			progressDialog.setTitleText("Restoring Images...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Walks the tree depth first and restores each file through restoreFile. It runs on the
	 * background thread, so the toast is posted with runOnUiThread. Clearing restoreNotify
	 * afterwards means an enclosing folder shows its own toast only if it restores more files
	 * after the nested call returns.
	 */
	private void restoreFolder(File folder) {
		for (File f : folder.listFiles()) {
			if (f.isDirectory()) {
				restoreFolder(f);
			} else {
				restoreFile(f);
			}
		}
		if (restoreNotify) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "Files which was inside folder has been restored",
							Toast.LENGTH_LONG).show();
				}
			});
			restoreNotify = false;
		}

	}

	/**
	 * Set by restoreFile, and read and cleared by restoreFolder.
	 */
	boolean restoreNotify;

	/**
	 * Copies the file back to its recorded path and removes its record. An IOException leaves both
	 * the file and its record in place, and a file with no record stays where it is.
	 */
	private void restoreFile(File file) {

		// Set before the record lookup, so a file without a record still triggers the folder
		// toast.
		restoreNotify = true;

		String filename = file.getName();

		// A null result means no record exists for this name, and the file is left as it is.
		String destPath = database.getRealPath(filename);
		if (destPath == null)
			return;

		File newFile = new File(destPath);

		try {
			org.apache.commons.io.FileUtils.moveFile(file, newFile);
			// The record is removed only after moveFile returns without throwing.
			database.deleteImage(file.getName());
		} catch (IOException e) {
			Log.d("main", "Error Restoring: " + e);
		}
	}

	/**
	 * Copies each chosen track into the current folder and records its original path under the new
	 * file name, which is what restore looks up later. A track that cannot be moved is skipped.
	 */
	class ImportAudiosTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Replaced by the constructor argument, so the initial empty list is never iterated.
		 */
		ArrayList<AudioEntry> audioEntries = new ArrayList<AudioEntry>();
		/**
		 * Collected on the background thread and appended to the adapter's items in onPostExecute.
		 */
		ArrayList<AudioItem> importedItems = new ArrayList<AudioItem>();
		SweetAlertDialog progressDialog;

		public ImportAudiosTask(ArrayList<AudioEntry> audioEntries1) {
			audioEntries = audioEntries1;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Looper.myLooper() == null)
				Looper.prepare();
			for (final AudioEntry audioEntry : audioEntries) {
				final File file = new File(audioEntry.path);
				final String name = audioEntry.name;
				// The track keeps its original name inside the folder being viewed. Commons IO
				// moveFile throws when the destination already exists, so a clashing name is
				// skipped by the continue below.
				File newFile = new File(currentPath + "/" + name);
				// Makes sure the locker root folder exists before moving.
				File dir = new File(DrawerHomeActivity.folderPath);
				if (dir.exists() == false) {
					dir.mkdirs();
				}
				try {
					org.apache.commons.io.FileUtils.moveFile(file, newFile);
				} catch (IOException e) {
					Log.d("asd", "::: Exce " + e);
					continue;
				}
				// Stores the original path under the new file name. getRealPath reads it back when
				// the track is restored.
				database.insertImage(newFile.getName(), audioEntry.path,
						mimeType, "1");

				// hasArt ends up true only when the track carries embedded art that was read
				// without error; it is false for the placeholder and for failures.
				boolean hasArt = true;
				// The outer try covers the metadata read, the decode and both rescans. Any failure
				// there replaces albumArt with the placeholder.
				try {
					BitmapFactory.Options options;
					byte[] art;
					try {
						MediaMetadataRetriever meta = new MediaMetadataRetriever();
						options = new BitmapFactory.Options();
						meta.setDataSource(newFile.getAbsolutePath());
						art = meta.getEmbeddedPicture();
						meta.release();
						if (art == null) {
							albumArt = decodeSampledResource(getResources(),
									R.drawable.music_presed, (80 * screenWidth) / 480,
									(80 * screenWidth) / 480);
							hasArt = false;
						}
					} catch (Exception e) {
						// an unreadable file is shown without album art
						hasArt = false;
						// Rethrowing skips the decode and the rescans and lands in the outer
						// catch, which sets the placeholder.
						throw e;
					}
					if (art != null) {
						// Two-pass decode. The first pass reads only the bounds; the second
						// decodes at the chosen sample size. For example, 1000x1000 art with a
						// 247-pixel target gets a sample size of 4 and decodes to 250x250.
						options.inJustDecodeBounds = true;
						albumArt = BitmapFactory.decodeByteArray(art, 0,
								art.length, options);
						options.inSampleSize = calculateInSampleSize(options,
								(110 * screenWidth) / 480,
								(110 * screenWidth) / 480);
						options.inJustDecodeBounds = false;
						albumArt = BitmapFactory.decodeByteArray(art, 0,
								art.length, options);
					}

					// Rescans the new locker path and the path the track came from.
					AppLockUtils.rescanMediaFiles(getActivity().getApplicationContext(),
							newFile, "audio/*");

					AppLockUtils.rescanMedia(getActivity().getApplicationContext(),
							file, "audio/*");

				} catch (Exception e) {
					albumArt = decodeSampledResource(getResources(),
							R.drawable.music_presed, (80 * screenWidth) / 480,
							(80 * screenWidth) / 480);
				}
				// The adapter list and allItems get separate AudioItem objects for the same file.
				importedItems.add(new AudioItem(newFile.getAbsolutePath(), true,
						albumArt, name, hasArt));
				allItems.add(new AudioItem(newFile.getAbsolutePath(), true,
						albumArt, name, hasArt));

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog
					.setTitleText("Audio Imported!")
					.setContentText("Your Audio Imported!")
					.setConfirmText("OK")
					.setConfirmClickListener(null)
					.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			progressDialog.dismiss();
			// Imported rows are appended to the live adapter rather than reloaded from disk.
			adapter.items.addAll(importedItems);
			adapter.notifyDataSetChanged();

			MediaRefresher.refresh(getActivity());
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Clears the shared selection that the picker screen filled before the import runs.
			AppLockUtils.selectedSongPaths.clear();
			progressDialog = new SweetAlertDialog(getActivity(),
					SweetAlertDialog.PROGRESS_TYPE);
			progressDialog.getProgressHelper().setBarColor(
					Color.parseColor("#03506D"));
			progressDialog.setTitleText("Importing Audios...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

	}

	/**
	 * Identifies the picker result in onActivityResult.
	 */
	int audioRequestCode = 123;

	/**
	 * Dispatches on the view id to add music, delete checked tracks, restore checked tracks, or
	 * toggle select-all.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btnaddmusic:

				Intent intent = new Intent(getActivity()
						.getApplicationContext(),
						SelectAudioActivity.class);
				startActivityForResult(intent, audioRequestCode);
				break;
			case R.id.btn_delete:
				// Asks for confirmation only when something is checked; otherwise an error dialog
				// is shown.
				if (adapter.getCheckedItems().size() > 0)
					new SweetAlertDialog(getActivity(),
							SweetAlertDialog.WARNING_TYPE)
							.setTitleText("Are you sure?")
							.setContentText("Won't be able to recover this audio!")
							.setConfirmText("Yes,Delete it!")
							.setCancelText("No,cancel!")
							.showCancelButton(true)
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											// The confirm dialog is handed to DeleteFilesTask,
											// which reuses it to show the result.
											new DeleteFilesTask(sDialog).execute();

										}
									})
							.setCancelClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											sDialog.cancel();
										}
									}).show();
				else
					new SweetAlertDialog(getActivity(),
							SweetAlertDialog.ERROR_TYPE)
							.setTitleText("Oops...")
							.setContentText("Select at least one item!").show();
				break;
			case R.id.btn_delete_file:
				// Restore follows the same confirm-then-run pattern as delete, with
				// RestoreFilesTask doing the work.
				if (adapter.getCheckedItems().size() > 0)
					new SweetAlertDialog(getActivity(),
							SweetAlertDialog.WARNING_TYPE)
							.setTitleText("Are you sure?")
							.setContentText("You want to restore this file!")
							.setConfirmText("Yes,Restore it!")
							.setCancelText("No,cancel!")
							.showCancelButton(true)
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											new RestoreFilesTask(sDialog)
													.execute();
										}
									})
							.setCancelClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											sDialog.cancel();
										}
									}).show();
				else
					new SweetAlertDialog(getActivity(),
							SweetAlertDialog.ERROR_TYPE)
							.setTitleText("Oops...")
							.setContentText("Select at least one item!").show();
				break;
			case R.id.btn_select_file:
				if (!allSelected) {
					// The button stays disabled until onPostExecute, so a second tap cannot start
					// an overlapping toggle.
					selectFileButton.setEnabled(false);
					new AsyncTask<Void, Void, Void>() {

						@SuppressWarnings("unchecked")
						@Override
						protected Void doInBackground(Void... params) {
							// checkAll runs on the background thread. The rows are redrawn and the
							// button icon swapped in onPostExecute.
							allSelected = true;
							adapter.checkAll();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							selectFileButton
									.setBackgroundResource(R.drawable.btncheck);
							adapter.notifyDataSetChanged();
							selectFileButton.setEnabled(true);
						}

					}.execute();

				} else {
					selectFileButton.setEnabled(false);
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							allSelected = false;
							adapter.clearSelection();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);

							adapter.notifyDataSetChanged();
							selectFileButton
									.setBackgroundResource(R.drawable.btnuncheck_unpress);
							selectFileButton.setEnabled(true);
						}

					}.execute();
				}
				break;
			}
		}
	};

	/**
	 * Opens a full-screen translucent dialog that asks for a name. The name's first character is
	 * upper-cased, so "music" becomes "Music", and the folder is created under currentPath.
	 */
	private void showCreateFolderDialog() {

		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		LayoutInflater inflate = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflate.inflate(R.layout.custom_dialog, null);

		final Button ok = (Button) view.findViewById(R.id.button3);
		final Button cancel = (Button) view.findViewById(R.id.button2);

		final EditText foldername = (EditText) view
				.findViewById(R.id.editText1);
		foldername.setTypeface(typeface);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String folderName = foldername.getText().toString();
				// An empty name shows a toast and keeps the dialog open.
				if (folderName.length() < 1) {
					Toast.makeText(getActivity(), "Please any name", Toast.LENGTH_LONG).show();
				} else {
					String capitalized = folderName;
					if (folderName.length() > 0) {
						String first = folderName.substring(0, 1);
						String afterFirst = folderName.substring(1);
						first = first.toUpperCase();
						capitalized = first + afterFirst;
					}
					// If the name is already taken, a toast is shown and the dialog stays open.
					File file = new File(currentPath + "/" + capitalized);
					if (file.exists() == false) {
						file.mkdirs();
						String path = file.getAbsolutePath();
						String name = path.substring(path.lastIndexOf("/") + 1,
								path.length());
						// The new folder is inserted at index 0, so it appears at the top without
						// reloading.
						fileItems.add(0, new AudioItem(file.getAbsolutePath(),
								false, null, name, false));
						allItems.add(0, new AudioItem(file.getAbsolutePath(),
								false, null, name, false));
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					} else {
						Toast.makeText(getActivity(),
								"Error!! Directory already exists.",
								Toast.LENGTH_LONG).show();
					}

				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();

	}

	/**
	 * Sets up views, listeners, system services, screen metrics and the database. The adapter is
	 * not created here; LoadFilesTask builds it after onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_audio, container,
				false);

		((DrawerHomeActivity) getActivity())
				.setBackPressedListener(this);

		// Hides the soft keyboard and keeps the screen on while this fragment is attached.
		getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		toolbar = DrawerHomeActivity.getToolbar();

		// This folder icon belongs to the activity's toolbar. onBack hides it again when leaving
		// the locker root.
		addFolderButton = DrawerHomeActivity.folderIcon;
		addFolderButton.setBackgroundResource(R.drawable.add_folderxml);
		addFolderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCreateFolderDialog();
			}
		});

		listView = (ListView) rootView.findViewById(R.id.gridView1);
		addMusicButton = (FloatingActionButton) rootView
				.findViewById(R.id.btnaddmusic);
		floatMenu = (FloatingActionMenu) rootView.findViewById(R.id.floatmenu);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom);

		addMusicButton.setOnClickListener(buttonClickListener);

		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/R-R.ttf");

		powerManager = (PowerManager) getActivity().getSystemService(
				Context.POWER_SERVICE);

		telephonyManager = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);

		activityManager = (ActivityManager) getActivity().getSystemService(
				Context.ACTIVITY_SERVICE);

		// The screen width captured here sizes every album-art and placeholder decode.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// Shared by the restore and import tasks. The delete paths open their own instances.
		database = new ImageDatabase(getActivity());

		((Button) rootView.findViewById(R.id.btn_delete)).setOnClickListener(buttonClickListener);
		selectFileButton = (Button) rootView.findViewById(R.id.btn_select_file);
		selectFileButton.setOnClickListener(buttonClickListener);
		((Button) rootView.findViewById(R.id.btn_delete_file))
				.setOnClickListener(buttonClickListener);

		return rootView;
	}

	/**
	 * Returns a power of two that keeps both halved dimensions above the request. For 1000x1000
	 * with a 247 target, the halves are 500; 500/1 gives 2, 500/2 = 250 gives 4, and 500/4 = 125
	 * stops the loop at 4.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image already within the requested size on either axis gets 1, meaning no
		// subsampling.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Both halves must stay above the target. For 400x100 at a 100 target, the half height
			// of 50 fails the check at once and the result is 1.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Decodes only the bounds first, picks a sample size with calculateInSampleSize, then decodes
	 * the resource at that size.
	 */
	public static Bitmap decodeSampledResource(Resources res, int resId,
			int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * In selection mode, back clears the checks and restores the floating menu. At the locker
	 * root, it swaps in DataLockerFragment. Otherwise it moves up one folder.
	 */
	@Override
	public void onBack() {
		if (selectionMode) {
			selectionMode = false;
			adapter.setCheckVisibility(View.GONE);
			adapter.clearSelection();
			adapter.notifyDataSetChanged();
			AnimationHelper.slideUp(floatMenu, getActivity()
					.getApplicationContext());
			AnimationHelper.slideDown(bottomLayout, getActivity()
					.getApplicationContext());
		} else {
			// Compares the last path segment, case-insensitively, with the locker folder name to
			// detect the root.
			if (currentPath
					.substring(currentPath.lastIndexOf("/") + 1,
							currentPath.length()).trim()
					.equalsIgnoreCase(DrawerHomeActivity.folderName)) {
				// The listener is cleared before the replacement, so later back presses no longer
				// reach this fragment.
				DrawerHomeActivity.clearBackPressedListener();
				DataLockerFragment fragment = new DataLockerFragment();
				android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.frame, fragment);
				transaction.commit();
				addFolderButton.setVisibility(View.GONE);
			} else {

				// go up one level by cutting the last path segment
				while (!currentPath.substring(currentPath.length() - 1)
						.equals("/")) {
					currentPath = currentPath
							.substring(0, currentPath.length() - 1);
				}
				// Drops the trailing slash the loop stops at. "/a/b/c" is trimmed to "/a/b/" and
				// then to "/a/b".
				currentPath = currentPath.substring(0, currentPath.length() - 1);
				Log.d("main", currentPath);
				new LoadFilesTask().execute();

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == audioRequestCode && data != null) {

				// The chosen tracks come from the static AppLockUtils.selectedAudios, not from the
				// intent; data is only checked for null.
				ArrayList<AudioEntry> audioEntries = AppLockUtils.selectedAudios;
				new ImportAudiosTask(audioEntries).execute();
			}
			break;
		case Activity.RESULT_CANCELED:

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds folder rows followed by track rows. Both groups are in descending, case-insensitive
	 * name order because the comparator compares rhs against lhs. The local allItems shadows the
	 * field.
	 */
	private ArrayList<AudioItem> loadItems(String filePath) {

		ArrayList<AudioItem> folderItems = new ArrayList<AudioItem>();
		ArrayList<AudioItem> trackItems = new ArrayList<AudioItem>();
		ArrayList<AudioItem> allItems = new ArrayList<AudioItem>();

		File[] files = new File(filePath).listFiles();

		Arrays.sort(files, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				return rhs.getName().compareToIgnoreCase(lhs.getName());
			}

		});

		for (File file : files) {

			if (file.isDirectory()) {
				String path = file.getAbsolutePath();
				String name = path.substring(path.lastIndexOf("/") + 1,
						path.length());
				folderItems.add(new AudioItem(path, false, null,
						name, false));
			}
		}

		for (File f : files) {
			if (!f.isDirectory()) {
				String path = f.getAbsolutePath();
				String name = path.substring(path.lastIndexOf("/") + 1,
						path.length());
				// Reads embedded art for every track while listing, so load time grows with the
				// number of tracks.
				MediaMetadataRetriever meta = new MediaMetadataRetriever();
				BitmapFactory.Options options = new BitmapFactory.Options();
				meta.setDataSource(path);
				byte[] art = meta.getEmbeddedPicture();
				try {
					meta.release();
				} catch (IOException e) {
					Log.d("main", "Error releasing: " + e);
				}
				// Tracks without embedded art get the placeholder at the 110-scaled size.
				if (art == null)
					albumArt = decodeSampledResource(getResources(),
							R.drawable.music_presed, (110 * screenWidth)
									/ 480, (110 * screenWidth) / 480);
				else {
					options.inJustDecodeBounds = true;
					albumArt = BitmapFactory.decodeByteArray(art, 0,
							art.length, options);
					options.inSampleSize = calculateInSampleSize(
							options, (110 * screenWidth) / 480,
							(110 * screenWidth) / 480);
					options.inJustDecodeBounds = false;
					albumArt = BitmapFactory.decodeByteArray(art, 0,
							art.length, options);
				}
				trackItems.add(new AudioItem(path, true, albumArt, name,
						true));
			}
		}
		allItems.addAll(folderItems);
		allItems.addAll(trackItems);
		// The temporary lists are cleared after their items have been copied into the result.
		folderItems.clear();
		trackItems.clear();
		return allItems;
	}

	/**
	 * onPreExecute empties the shown list. doInBackground swaps in a freshly loaded list and
	 * refills allItems. onPostExecute binds a new adapter to that list.
	 */
	private class LoadFilesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (fileItems != null)
				fileItems.clear();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Looper.myLooper() == null)
				Looper.prepare();
			// Assigns the static field from the background thread. The UI reads it only after
			// onPostExecute builds the adapter.
			fileItems = loadItems(currentPath);
			allItems.clear();
			for (AudioItem item : fileItems) {
				allItems.add(item);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter = new AudioListAdapter(getActivity(), fileItems);
			listView.setAdapter(adapter);
			// Click listeners are attached only when the folder has rows. The list then scrolls
			// toward the end.
			if (fileItems.size() > 0) {
				listView.setOnItemClickListener(itemClickListener);
				listView.setOnItemLongClickListener(itemLongClickListener);
				listView.smoothScrollToPosition(fileItems.size());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Outside selection mode, a long press on a folder asks to delete it, and a long press on a
	 * track enters selection mode with that row checked. Inside selection mode, any long press
	 * leaves it.
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(final AdapterView<?> parent,
				final View view, final int position, long id) {

			if (!selectionMode) {
				AudioItem item = fileItems.get(position);
				if (!item.isFile) {
					selectedPosition = position;
					new SweetAlertDialog(getActivity(),
							SweetAlertDialog.WARNING_TYPE)
							.setTitleText("Are you sure?")
							.setContentText("Won't be able to recover this folder!")
							.setConfirmText("Yes,delete it!")
							.setCancelText("No,cancel!")
							.showCancelButton(true)
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(final SweetAlertDialog confirmDialog) {
											// For a non-empty folder, the same dialog is rewritten
											// to ask a second time before deleting.
											File f = new File(fileItems.get(
													selectedPosition).path);
											if (f.listFiles().length > 0) {

												confirmDialog.setTitleText("File Found!")
														.setContentText(
																"If you want to delete this folder, Data inside the folder will be deleted permanently?" +
																" \n Still you want to delete it?")
														.showCancelButton(true)
														.setConfirmText(
																"Yes,delete it!")
														.setCancelText(
																"No,cancel!")
														.setCancelClickListener(
																new SweetAlertDialog.OnSweetClickListener() {
																	@Override
																	public void onClick(
																			SweetAlertDialog sDialog) {
																		confirmDialog.dismiss();
																	}
																})
														.setConfirmClickListener(
																new SweetAlertDialog.OnSweetClickListener() {
																	@Override
																	public void onClick(
																			SweetAlertDialog sDialog) {
																		new DeleteFolderTask(
																				confirmDialog)
																				.execute();
																	}
																});
											} else
												new DeleteFolderTask(confirmDialog)
														.execute();
										}
									})
							.setCancelClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											sDialog.cancel();
										}
									}).show();

					// Returning true consumes the long press, so no click follows it.
					return true;
				} else {
					adapter.setCheckVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					selectionMode = true;
					adapter.select(position);
					AnimationHelper.slideUp(bottomLayout, getActivity()
							.getApplicationContext());
					AnimationHelper.slideDown(floatMenu, getActivity()
							.getApplicationContext());

				}
			} else {
				adapter.setCheckVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				selectionMode = false;
				adapter.clearSelection();
				AnimationHelper.slideUp(floatMenu, getActivity()
						.getApplicationContext());
				AnimationHelper.slideDown(bottomLayout, getActivity()
						.getApplicationContext());
			}

			return true;
		}
	};

	/**
	 * Reuses the confirm dialog as its progress display. On completion it removes the row at
	 * selectedPosition from fileItems only.
	 */
	public class DeleteFolderTask extends AsyncTask<Void, Void, Void> {

		SweetAlertDialog progressDialog;

		public DeleteFolderTask(SweetAlertDialog progress) {
			progressDialog = progress;
		}

		@Override
		protected Void doInBackground(Void... params) {
			deleteSelectedFolder();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog
					.setTitleText("Deleted!")
					.setContentText("Your imaginary file has been deleted!")
					.setConfirmText("OK")
					.setConfirmClickListener(null)
					.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			progressDialog.dismiss();
			fileItems.remove(selectedPosition);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.getProgressHelper().setBarColor(
					Color.parseColor("#A5DC86"));
			progressDialog.setTitleText("Deleting...");
			progressDialog.setCancelable(false);
			progressDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

		}

	}

	/**
	 * Deletes only the folder's direct children and their records. File.delete removes the folder
	 * only when it is empty, so nested subfolders keep it on disk, but DeleteFolderTask removes
	 * the list entry in every case.
	 */
	private void deleteSelectedFolder() {
		File dir = new File(fileItems.get(selectedPosition).path);
		// A separate database instance is opened here and closed after the children are processed.
		ImageDatabase db = new ImageDatabase(getActivity()
				.getApplicationContext());
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].exists()) {
						db.deleteImage(files[i].getName());
						files[i].delete();
						AppLockUtils
								.rescanMediaFiles(getActivity()
										.getApplicationContext(),
										files[i], "audio/*");
					}
				}
				dir.delete();
				db.close();
			}
		}
	}

	/**
	 * Deletes each checked track from disk and from the database, then refreshes the list once the
	 * loop ends.
	 */
	class DeleteFilesTask extends AsyncTask<Void, Void, Void> {
		SweetAlertDialog progressDialog;
		int processedCount;

		public DeleteFilesTask(SweetAlertDialog progress) {
			progressDialog = progress;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("asd", "1");
			if (Looper.myLooper() == null)
				Looper.prepare();
			processedCount = 0;
			ArrayList<AudioItem> checkedItems = adapter.getCheckedItems();
			for (AudioItem item : checkedItems) {

				// The path is rebuilt from currentPath and the row's name. Checked folders fail
				// the isFile test and are skipped.
				File file = new File(currentPath + "/" + item.name);
				// A fresh database instance is opened for each item and closed only when a file is
				// actually deleted.
				ImageDatabase database = new ImageDatabase(getActivity()
						.getApplicationContext());
				if (file.isFile() && file.exists()) {
					database.deleteImage(item.name);
					database.close();
					// Rows are removed from both lists inside the loop. The adapter is notified in
					// onPostExecute.
					fileItems.remove(item);
					allItems.remove(item);
					if (file.exists())
						file.delete();
					AppLockUtils.rescanMediaFiles(getActivity().getApplicationContext(), file,
							"audio/*");
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog
					.setTitleText("Deleted!")
					.setContentText("Your imaginary file has been deleted!")
					.setConfirmText("OK")
					.setConfirmClickListener(null)
					.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}

		/**
		 * Nothing is prepared here; the confirm dialog keeps its state until onPostExecute updates
		 * it.
		 */
		@Override
		protected void onPreExecute() {
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, including the return from the player or the picker, so the
		// listing always matches the disk.
		new LoadFilesTask().execute();
	}

	/**
	 * After a 500 ms delay, checks whether a call is ringing, another app's task is on top, or the
	 * screen is off. In those cases it finishes the app's activities, and when the screen is off
	 * it first starts the lock screen.
	 */
	@Override
	public void onPause() {
		if (telephonyManager != null) {
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// Cancelling the timer inside its own task stops its thread after this single
					// run.
					timer.cancel();
					if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING
							|| !activityManager.getRunningTasks(1).get(0).topActivity
									.getPackageName().contains(
											DrawerHomeActivity.getAppPackage())) {
						StartActivity.instance.finish();
						DrawerHomeActivity.activity.finish();
					}
					if (!powerManager.isScreenOn()) {
						startActivity(new Intent(getActivity(),
								StartLockActivity.class));
						StartActivity.instance.finish();
						DrawerHomeActivity.activity.finish();
						getActivity().finish();
					}
				}
			};
			timer.schedule(timerTask, 500);
		}
		super.onPause();
	}
}
