/*
 * A Fragment that lists the contents of one folder inside the app's hidden video area as a grid,
 * lets the user open subfolders and videos, and filter the list by name. It imports videos from a
 * picker or the camera by moving them into the current folder and recording each one's original
 * path in ImageDatabase. Restore moves them back to that path, and delete removes them. The
 * display list currentFiles and its unfiltered copy allFiles are the shared state: LoadFilesTask
 * rebuilds both for currentDir, while the other tasks change both in their onPostExecute and then
 * notify the adapter. onResume reloads the folder, and onBack leaves selection mode, goes up one
 * folder, or hands the screen back to DataLockerFragment at the root.
 */
package pe.talrolor.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import pe.talrolor.applock.ImageSelect.VideoAlbumSelectActivity;
import pe.talrolor.applock.ImageSelect.VideoPreviewActivity;
import pe.talrolor.applock.ImageSelect.model.ImageItem;
import pe.talrolor.applock.service.ServiceFlags;

/**
 * Acts as the TextWatcher whose onTextChanged feeds filterFiles, as the click handler for its own
 * buttons, and as the activity's back listener, registered in onCreateView, so that onBack
 * receives back presses.
 */
@SuppressLint("NewApi")
public class VideoFolderFragment extends Fragment implements TextWatcher,OnClickListener,DrawerHomeActivity.BackPressedListener {
	
	View rootView;
	/**
	 * True while the grid shows check boxes. A long-press on a file sets it; a second long-press
	 * or onBack clears it.
	 */
	boolean selectionMode;
	GridView gridView;
	/**
	 * The list the grid displays. LoadFilesTask assigns a new list object; filterFiles and the
	 * other tasks change the existing one in place.
	 */
	public static ArrayList<MediaItem> currentFiles;
	/**
	 * Set to the tapped video's path just before VideoPreviewActivity is started.
	 */
	public static String selectedFilePath = "";
	/**
	 * Index into currentFiles of the long-pressed folder. The confirmation dialog, deleteFolder
	 * and DeleteFolderTask.onPostExecute all read it later, so it must still point at the same
	 * entry when they run.
	 */
	int longPressedPosition = 0;
	private FloatingActionButton galleryButton;
	private FloatingActionButton cameraButton;
	private FloatingActionMenu floatMenu;
	LinearLayout bottomLayout;
	Button selectButton;
	public ImageView addFolderButton;
	Typeface typeface;
	/**
	 * After an import loop this holds the source path of the last picked video, which is the only
	 * path given to the media rescan.
	 */
	String lastImportedPath;
	Toolbar toolbar;
	/**
	 * Replaced with a new adapter on every LoadFilesTask run.
	 */
	public static VideoGridAdapter adapter;
	/**
	 * Maps each hidden file's name to the path it had before hiding. Import and camera capture
	 * write to it; restore reads and deletes from it.
	 */
	ImageDatabase hiddenDb;
	/**
	 * Tracks the select-all toggle. It flips inside the background step of the select button's
	 * task.
	 */
	boolean allSelected = false;
	int screenWidth,screenHeight;
	/**
	 * Request code for the camera result; 2000 is used for the album picker. onActivityResult
	 * tells the two results apart by these codes.
	 */
	int captureRequestCode = 8888;
	/**
	 * Set when the camera app is launched so the onPause check does not close the app while the
	 * camera is in front. onResume clears it.
	 */
	boolean cameraLaunched;
	boolean needsRefresh;
	/**
	 * Set by restoreFile and cleared after restoreDirectory shows its toast.
	 */
	boolean restoreInProgress;
	/**
	 * Stored with each hidden video in hiddenDb and copied into DataLockerFragment.imageMimeType
	 * in onCreateView.
	 */
	private String videoMimeType = "video/* ";
	/**
	 * Starts at the hidden root folder. Opening a folder and onBack change it, and every load,
	 * import, delete and new folder works relative to it.
	 */
	public String currentDir = DrawerHomeActivity.folderPath;
	public String baseDir =  DrawerHomeActivity.folderPath;
	TelephonyManager telephonyManager;
	ActivityManager activityManager;
	PowerManager powerManager;
	public static int sortMenuId = R.id.byAlphaAscending;
	/**
	 * Unfiltered copy of the folder's entries, used by filterFiles to rebuild currentFiles.
	 */
	ArrayList<MediaItem> allFiles = new ArrayList<MediaItem>();
	
	/**
	 * Restores every file under src that has a recorded path, including nested folders. The toast
	 * appears once, because its flag is reset after the first time it is shown.
	 */
	private void restoreDirectory(File src)
	{
		File[] files = src.listFiles();
		for(File f : files)
		{
			// Recursion is depth-first, so files in nested folders are moved before the toast
			// check at this level runs.
			if(f.isDirectory())
				restoreDirectory(f);
			else
				restoreFile(f);
		}
		
		// restoreFile sets the flag even for a file with no recorded path, which stays where it
		// is, so the toast reports files processed rather than files moved.
		if(restoreInProgress){
			Toast.makeText(getActivity(), "Files which was inside folder has been restored",Toast.LENGTH_LONG).show();
			restoreInProgress = false;
		}
	}	
	
	/**
	 * Refills the same list object currentFiles refers to, instead of assigning a new one, and
	 * then notifies the adapter. Empty text brings back every entry in loaded order.
	 */
	private void filterFiles(CharSequence cs)
	{
		  Log.d("main","cs: "+cs);
		  currentFiles.clear();
		  if(cs.length() == 0)
		  {
			  for(MediaItem item: allFiles)
				  currentFiles.add(item);
		  }
		  else{
			  // The match is a case-insensitive substring test on the name. For example, "cli"
			  // keeps "Clip.mp4" and "myclip.mp4" but drops "Trip.mp4".
			  for(MediaItem item : allFiles)
				  if(item.name.toLowerCase().contains(cs.toString().toLowerCase()))
					  currentFiles.add(item);
				  
		  }
		  if(adapter != null)
			  adapter.notifyDataSetChanged(); 
	}

	/**
	 * Runs on DeleteFolderTask's worker thread. It handles only the direct children of the
	 * long-pressed folder: it removes each name's database row, deletes the file, and requests a
	 * media rescan. It then deletes the folder itself. File.delete removes a directory only when
	 * it is empty.
	 */
	private void deleteFolder(){
		File file = new File(currentFiles.get(longPressedPosition).path);
		ImageDatabase mImagesDatabase = new ImageDatabase(getActivity().getApplicationContext());
		if(file.isDirectory()){
			File[] fileList = file.listFiles();
			if(fileList != null ){
				for (int i = 0; i < fileList.length; i++) {
					if(fileList[i].exists()){
						// Database rows are keyed by the bare file name, the same key used when
						// the file was imported.
						mImagesDatabase.deleteImage(fileList[i].getName());
						fileList[i].delete();
						AppLockUtils.rescanMediaFiles(getActivity().getApplicationContext(), fileList[i], "video/*");
					}
				}
				file.delete();
				mImagesDatabase.close();
			}
		}
	}
	
	/**
	 * A tap on a file opens VideoPreviewActivity when the item's locked flag is set, passing the
	 * name and path through static fields. A tap on a folder makes it the current directory and
	 * reloads.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, View view,
				final int position, final long id) {
			final MediaItem item = currentFiles.get(position);
			if(item.isFile)
			{
				if(item.locked){
					selectedFilePath = item.path;	
					AppLockUtils.selectedVideoName = item.name;
					AppLockUtils.selectedVideoPath = item.path;
					startActivity(new Intent(getActivity(), VideoPreviewActivity.class));
				}else{
					Toast.makeText(getActivity(), "File format not support",Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				// The list is emptied before the reload. LoadFilesTask then replaces currentFiles
				// with a new list for the entered folder.
				currentFiles.clear();
				currentDir = item.path;
				new LoadFilesTask().execute();
			}
		}
	};
	
	
	/**
	 * Outside selection mode, a long-press on a file enters selection mode with that file checked,
	 * and a long-press on a folder asks whether to delete it. Inside selection mode, any
	 * long-press leaves the mode and clears the checks. The listener always returns true, so a
	 * long-press is never also handled as a tap.
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			if(!selectionMode){
			
				MediaItem item = currentFiles.get(position);
				if(item.isFile)
				{
					adapter.setCheckVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					selectionMode = true;
					
					// Check boxes are made visible before the item is selected, so the first check
					// shows as soon as the grid redraws.
					adapter.select(position);
					AnimationHelper.slideUp(bottomLayout, getActivity().getApplicationContext());
					AnimationHelper.slideDown(floatMenu, getActivity().getApplicationContext());
										
					return true;
				}

				// Saved because the dialog callbacks run later and need to know which entry was
				// pressed.
				longPressedPosition = position;
		    	new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
				.setTitleText("Are you sure?")
				.setContentText("Won't be able to recover this folder!")
				.setConfirmText("Yes,delete it!")
				.setCancelText("No,cancel!")
				.showCancelButton(true)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(final SweetAlertDialog sweetAlertDialog) {
						String str = currentFiles.get(longPressedPosition).path;
			        	File folder = new File(str);
			        	
			        	// A non-empty folder turns the same dialog into a second warning and
			        	// deletes only on a second confirm. An empty folder is deleted right away.
			        	if(folder.listFiles().length>0){
			        		sweetAlertDialog
							.setTitleText("File Found!")
							.setContentText("If you want to delete this folder, Data inside the folder will be deleted permanently? \n Still you want to delete it?")
							.showCancelButton(true)
							.setConfirmText("Yes,delete it!")
							.setCancelText("No,cancel!")
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sweetAlertDialog.dismiss();
								}
							})
			        	.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							
							@Override
							public void onClick(final SweetAlertDialog sweetAlertDialog) {
								new DeleteFolderTask(sweetAlertDialog).execute();
							}
						});
			        	}else{
			        		new DeleteFolderTask(sweetAlertDialog).execute();
			        	}
					}
				})
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
					}
				})
				.show();
			}else{
				adapter.setCheckVisibility(View.GONE);
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
				selectionMode = false;
			}
			return true;
		}
		
	};
	
	
	
	String[] categoryNames = new String[] { "Imgs","Vdos","Nots","Odos" };
	
	
	/**
	 * Uses the confirmation dialog it is given as its progress display. onPreExecute switches it
	 * to a spinner, the folder is deleted on the worker thread, and onPostExecute removes the
	 * entry and closes the dialog.
	 */
	public class DeleteFolderTask extends AsyncTask<Void, Void, Void> {

		SweetAlertDialog dialog;
		public DeleteFolderTask(SweetAlertDialog sweetAlertDialog) {
			this.dialog = sweetAlertDialog;
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			deleteFolder();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The list entry is removed even when the path was not a directory, from both lists so
			// that the filter does not bring it back.
			allFiles.remove(currentFiles.remove(longPressedPosition));
			dialog.setTitleText("Deleted!")
					.setContentText("Your imaginary file has been deleted!")
					.setConfirmText("OK")
					.setConfirmClickListener(null)
					.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			dialog.dismiss();

			adapter.notifyDataSetChanged();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
			dialog.setTitleText("Deleting...");
			// The dialog can't be cancelled during the delete, so it can't be closed while the
			// worker thread still uses longPressedPosition.
			dialog.setCancelable(false);
			dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
					
		}
		
		
	}


	/**
	 * Loads currentDir's entries off the main thread behind a progress dialog, then installs a new
	 * adapter for them.
	 */
	private class LoadFilesTask extends AsyncTask<Void, Void, Void> {
		 

		SweetAlertDialog dialog;
		ArrayList<MediaItem> loadedFiles;
		@Override
		protected Void doInBackground(Void... arg0) {
			// AsyncTask worker threads have no Looper. Preparing one lets calls that need a Looper
			// on the current thread be made here.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			loadedFiles = loadFolderEntries(currentDir);
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {

			// This replaces currentFiles with a new list, so a new adapter is built for it.
			// allFiles is refilled as the unfiltered copy used by filterFiles.
			currentFiles = loadedFiles;
			allFiles.clear();
			for(MediaItem item : currentFiles)
				allFiles.add(item);
			// The grid is looked up again each time, so the task works with the view currently
			// inflated in rootView.
			gridView = (GridView)rootView.findViewById(R.id.gridView1);
			adapter = new VideoGridAdapter(getActivity(), currentFiles);
			gridView.setAdapter(adapter);
			
			// The item listeners are attached only when the folder has entries. The scroll moves
			// toward the end of the list, where files follow folders.
			if(currentFiles.size()>0 ){
				gridView.setOnItemClickListener(itemClickListener);
				gridView.setOnItemLongClickListener(itemLongClickListener);
				gridView.smoothScrollToPosition(currentFiles.size());
			}
			 
			dialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            dialog.getProgressHelper().setBarColor(Color.parseColor("#03506D"));
            dialog.setTitleText("Getting Videos...");
            dialog.setCancelable(false);
            dialog.show();
			
			super.onPreExecute();
		}

	}
	

	// Folders come first, then files; each group is ordered newest first
	private ArrayList<MediaItem> loadFolderEntries(String loc) {
		// Builds the result in two passes over one sorted array, so folders and files each keep
		// the newest-first order. Names are the text after the last '/', for example
		// "/x/Vault/Trips" gives "Trips". Folders get isFile false and files get isFile true.
		ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
		ArrayList<MediaItem> filesList = new ArrayList<MediaItem>();
		ArrayList<MediaItem> all = new ArrayList<MediaItem>();

		File file = new File(loc);
		File[] folderEntries = file.listFiles();
		
		// Newest first: if f1 was modified at 200 and f2 at 100, then m1 = 100 and m2 = 200, the
		// comparator returns -1, and f1 sorts first.
		Arrays.sort(folderEntries, new Comparator<File>() {
		    public int compareByModified(File f1, File f2)
		    {
		        long m1 = f2.lastModified();
		        long m2 = f1.lastModified();
		        return (m1 < m2) ? -1 : ((m1 == m2) ? 0 : 1);
		    }

			@Override
			public int compare(File f1, File f2) {
				return compareByModified(f1, f2);
			}
		    });

		for (File f : folderEntries) {
			
			if (f.isDirectory()) {
				
				String fullPath = f.getAbsolutePath();
				String folderName = fullPath.substring(
						fullPath.lastIndexOf("/") + 1, fullPath.length());
				MediaItem item = new MediaItem(fullPath, false, folderName, false);
				mediaItems.add(item);
			}
		}
		
		for (File f : folderEntries) {
			if (!f.isDirectory()) {

				String fullPath = f.getAbsolutePath();
				String fileName = fullPath.substring(
						fullPath.lastIndexOf("/") + 1, fullPath.length());
				MediaItem item = new MediaItem(fullPath, true, fileName , true);
				filesList.add(item);
			}
		}
		all.addAll(mediaItems);
		all.addAll(filesList);
		mediaItems.clear();
		filesList.clear();

		
		return all;
	}

	/**
	 * Used for the files inside a folder being restored. The database row is deleted only after
	 * the move succeeds, so a failed move leaves the file hidden and its original path still
	 * recorded.
	 */
	private void restoreFile(File file) {
		restoreInProgress = true;
		String name = file.getName();
		// The destination is the original path stored under this file's name when it was hidden.
		// A file with no recorded path stays where it is.
		String realPath = hiddenDb.getRealPath(name);
		if (realPath == null)
			return;
		File destFile = new File(realPath);
		try {
			// Commons IO moveFile throws when the destination already exists, and that case is
			// logged like any other IOException.
			org.apache.commons.io.FileUtils.moveFile(file, destFile);
			hiddenDb.deleteImage(file.getName());
		} catch (IOException e) {
			Log.d("main", "Error Restoring: " + e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.video_fragment, container, false);
		
		// Keeps the soft keyboard hidden, locks the screen to portrait, and keeps the screen on
		// while this fragment is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		((DrawerHomeActivity) getActivity()).setBackPressedListener(this);
		toolbar = DrawerHomeActivity.getToolbar();
		
		
		// The activity's shared folder icon becomes this fragment's add-folder button. onBack
		// hides it again when it returns to DataLockerFragment.
		addFolderButton = DrawerHomeActivity.folderIcon;
		addFolderButton.setBackgroundResource(R.drawable.add_folderxml);
		addFolderButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNewFolderDialog();
			}
		});
		
		ServiceFlags.enabled = true;
		selectButton = (Button) rootView.findViewById(R.id.btn_select_file);
		selectButton.setOnClickListener(this);		
		
		// The font is applied to the name field of the new-folder dialog.
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/R-R.ttf");
		floatMenu = (FloatingActionMenu) rootView.findViewById(R.id.floatmenu);
		cameraButton = (FloatingActionButton) rootView.findViewById(R.id.btncamera);
		galleryButton = (FloatingActionButton) rootView.findViewById(R.id.btnGallery);
		bottomLayout =  (LinearLayout) rootView.findViewById(R.id.ll_bottom);
		galleryButton.setOnClickListener(this);
    	cameraButton.setOnClickListener(this);
		
    	// These three services are used by the delayed check that onPause schedules.
    	powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
    	telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    	activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
    	
    	DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    screenHeight = displaymetrics.heightPixels;
	    screenWidth = displaymetrics.widthPixels;
	    
	 	DataLockerFragment.imageMimeType = videoMimeType;	
    	// Created here, so the tasks that use hiddenDb depend on onCreateView having run.
    	// onResume, which starts the first load, comes after it in the lifecycle.
    	hiddenDb = new ImageDatabase(getActivity());
		
		((Button) rootView.findViewById(R.id.btn_delete_file)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.btn_delete)).setOnClickListener(this);
		
		return rootView;
	}
	
	/**
	 * Shows a full-screen translucent dialog that asks for a folder name and creates the folder
	 * under currentDir. Only the first letter is upper-cased, so "trips" becomes "Trips" and "my
	 * Trips" becomes "My Trips". If the name already exists, a toast is shown and the dialog stays
	 * open.
	 */
	private void showNewFolderDialog() {

		final Dialog dialog = new Dialog(DrawerHomeActivity.getAppContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_dialog, null);
		
		Button yesButton = (Button)view.findViewById(R.id.button3);	
		Button cancelButton =  (Button)view.findViewById(R.id.button2);
		
		final EditText editText = (EditText)view.findViewById(R.id.editText1);	
		editText.setTypeface(typeface);
		yesButton.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View v) {
				String name = editText.getText().toString();
				
				// An empty name shows a toast and leaves the dialog open for another try.
				if (name.length() < 1) {
					Toast.makeText(DrawerHomeActivity.getAppContext(),
							"Please enter some name", Toast.LENGTH_LONG)
							.show();
				} else {
					if (name.length() > 0)
						name = Character.toString(name.charAt(0)).toUpperCase()
								+ name.substring(1);

					File newDir = new File((currentDir + "/" + name));
					 if(!newDir.exists())
					 {
						 newDir.mkdirs();
						
						 String fullPath = newDir.getAbsolutePath();
						 String folderName = fullPath.substring(fullPath.lastIndexOf("/") + 1, fullPath.length());
						 MediaItem folderItem = new MediaItem(newDir.getAbsolutePath(), false, folderName,  false);
						 // The new folder is inserted at index 0 of both lists, so it appears with
						 // the other folders at the front without a reload.
						 currentFiles.add(0,folderItem);
						 allFiles.add(0,folderItem);
						 adapter.notifyDataSetChanged();
						 dialog.dismiss();
					 }
					else
					{
						Toast.makeText(getActivity(),
								"Error!! Directory already exists.",
								Toast.LENGTH_LONG).show();
					}
				}			
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * Back press handling has three cases. In selection mode it only leaves that mode. At the
	 * hidden root it returns to DataLockerFragment. Anywhere else it moves currentDir up one level
	 * and reloads.
	 */
	@Override
	public void onBack() {
		if (selectionMode) {
			selectionMode = false;
			adapter.setCheckVisibility(View.GONE);
			adapter.clearSelection();
			AnimationHelper.slideUp(floatMenu,getActivity().getApplicationContext());
			AnimationHelper.slideDown(bottomLayout, getActivity().getApplicationContext());
			adapter.notifyDataSetChanged();
			return;
		}
		// The last path segment, for example "Trips" for "/a/Vault/Trips". It is compared with the
		// root folder's name to detect the root.
		String lastPart = currentDir.substring(currentDir.lastIndexOf("/") + 1, currentDir.length());
		Log.d("main", "Last: "+lastPart);
		
		if (lastPart.trim().equalsIgnoreCase(DrawerHomeActivity.folderName)) {
			// The listener is cleared before this fragment is replaced, so the next back press is
			// not sent here.
			DrawerHomeActivity.clearBackPressedListener();
			DataLockerFragment fragment = new DataLockerFragment();
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.frame, fragment);
			fragmentTransaction.commit();
			
			addFolderButton.setVisibility(View.GONE);
				
			return;
		}
		 

		// Strip the last path segment to go up one folder
		while (!currentDir.substring(currentDir.length() - 1).equals("/")) {
			// Trace for "/a/Vault/Trips": characters are removed until the string ends in '/',
			// giving "/a/Vault/". The next step drops that slash, giving "/a/Vault".
			currentDir = currentDir.substring(0, currentDir.length() - 1);
		}
		currentDir = currentDir.substring(0, currentDir.length() - 1);
		Log.d("main", currentDir);
		new LoadFilesTask().execute();
	}

	
	 
	/**
	 * Moves each picked video into currentDir under its own name and records its original path in
	 * hiddenDb under that name, so restore can move it back. The new entries are added to both
	 * lists on the main thread.
	 */
	private class ImportVideosTask extends AsyncTask<Void, Void, Void> {
		
		SweetAlertDialog progressDialog;
		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		ArrayList<MediaItem> importedItems = new ArrayList<MediaItem>();
		Activity activity;

		public ImportVideosTask(Activity activity,ArrayList<ImageItem> selectedImages) {
			this.activity = activity;
			this.images = selectedImages;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			for(ImageItem item : images){
				lastImportedPath = item.path;
				String name = item.name;
				File sourceFile = new File(item.path);
				File destFile = new File(currentDir + "/" + name);
				// Creates the hidden root folder if it is missing. The destination itself is in
				// currentDir.
				File folder = new File(DrawerHomeActivity.folderPath);
				if(!folder.exists())
					folder.mkdirs();				
				
				try {
					org.apache.commons.io.FileUtils.moveFile(sourceFile,destFile);
					// The row is keyed by the destination file name and holds the original path,
					// which RestoreFilesTask later uses as the move target.
					hiddenDb.insertImage(destFile.getName(),item.path,videoMimeType,"1");
					importedItems.add(new MediaItem(destFile.getAbsolutePath(),true, name, true));
				} catch (IOException e) {
					// After a failed move the loop continues with the next video. Only videos that
					// moved become grid entries.
					Toast.makeText(activity, "Error Moving File.. ",Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Every new item goes into both currentFiles and allFiles on the main thread, so the
			// grid and the filter keep seeing it.
			currentFiles.addAll(importedItems);
			allFiles.addAll(importedItems);
			adapter.notifyDataSetChanged();
			progressDialog.dismiss();
			// The value is null when no video was picked, and then no rescan is requested.
			if(lastImportedPath != null)
				AppLockUtils.rescanMediaFiles(getActivity().getApplicationContext(), new File(lastImportedPath), "video/*");
			super.onPostExecute(result);
		}
		

		@Override
		protected void onPreExecute() {
			 progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
	         progressDialog.getProgressHelper().setBarColor(Color.parseColor("#03506D"));
	     	 progressDialog.setTitleText("Importing Videos...");
	         progressDialog.setCancelable(false);
	         progressDialog.show();
			 super.onPreExecute();
		}
	}
	 
	/**
	 * Deletes the checked videos and their database rows on a worker thread. Each path is rebuilt
	 * from currentDir and the item's name.
	 */
	class DeleteVideosTask extends AsyncTask<Void, Void, Void> {
		SweetAlertDialog dialog;
		ArrayList<MediaItem> deletedItems = new ArrayList<MediaItem>();
		public DeleteVideosTask(SweetAlertDialog sweetAlertDialog) {
			this.dialog = sweetAlertDialog;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("asd", "1");
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			ArrayList<MediaItem> list = adapter.getCheckedItems();
			for (MediaItem item : list) {
				File selectedFile = new File(currentDir + "/" + item.name);
				ImageDatabase mImagesDatabase = new ImageDatabase(getActivity().getApplicationContext());
				// Only existing regular files are deleted and recorded, so checked folders and
				// files that are already gone stay in the grid.
				if (selectedFile.isFile() && selectedFile.exists()) {
					mImagesDatabase.deleteImage(item.name);
					mImagesDatabase.close();
					deletedItems.add(item);
					if(selectedFile.exists()){
						selectedFile.delete();
					}
					AppLockUtils.rescanMediaFiles(getActivity().getApplicationContext(), selectedFile, "video/*");
				}
			}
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
			dialog.dismiss();

			// Only entries whose files were actually deleted are removed from the two lists.
			currentFiles.removeAll(deletedItems);
			allFiles.removeAll(deletedItems);
			adapter.notifyDataSetChanged();
			
		}
		
	}
	/**
	 * Request code 2000 carries the videos chosen in VideoAlbumSelectActivity. captureRequestCode
	 * means the camera has written its recording into the temporary file set up in onClick.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == Activity.RESULT_OK && requestCode == 2000) {
			if (data != null) { 
				 // The picker returns its selection as a parcelable list under the key "images".
				 ArrayList<ImageItem> images = data.getParcelableArrayListExtra("images");
				 
				new ImportVideosTask(getActivity(), images).execute();
			}
		}
		
		if (resultCode == Activity.RESULT_OK && requestCode == captureRequestCode) {
			
			// This must be the same path that onClick gave the camera as EXTRA_OUTPUT.
			String tmpVideoPath = Environment.getExternalStorageDirectory() +  "/Android/data/"+DrawerHomeActivity.getAppPackage()+"/tmp_video.mp4";
			final File tmpVideo = new File(tmpVideoPath);
			// The name comes from the current time in milliseconds, for example Video-123456.mp4,
			// so two recordings in one folder get different names.
			final String videoName = "Video-" + System.currentTimeMillis() + ".mp4";
			final File destFile = new File(currentDir, videoName);
			final ArrayList<String> selectedImages = new ArrayList<String>();
			// This public Movies path is recorded as the video's original location, so restoring a
			// recorded video moves it there.
			final String fullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)+"/"+videoName;
			selectedImages.add(fullPath);
			new AsyncTask<Void, Void, Void>(){
				SweetAlertDialog dialog;
				MediaItem recordedItem;
				@Override
				protected Void doInBackground(Void... params) {

					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					try {
						org.apache.commons.io.FileUtils.moveFile(tmpVideo,destFile);
						hiddenDb.insertImage(destFile.getName(),fullPath,videoMimeType,"1");
						recordedItem = new MediaItem(destFile.getAbsolutePath(),true, videoName,true);

					} catch (IOException e) {
						Toast.makeText(getActivity(), "Error Moving File.. ",Toast.LENGTH_LONG).show();
						dialog.dismiss();
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// recordedItem stays null when the move failed, and then the lists are left
					// unchanged.
					if (recordedItem != null) {
						currentFiles.add(recordedItem);
						allFiles.add(recordedItem);
					}
					adapter.notifyDataSetChanged();
					dialog.setTitleText("Video Imported!")
						.setContentText("Your Videos Imported!")
						.setConfirmText("OK")
						.setConfirmClickListener(null)
						.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					dialog.dismiss();
					MediaRefresher.refresh(getActivity());
					super.onPostExecute(result);
				}


				@Override
				protected void onPreExecute() {
					dialog =  new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                    dialog.getProgressHelper().setBarColor(Color.parseColor("#03506D"));
                	dialog.setTitleText("Importing Videos...");
                    dialog.setCancelable(false);
                    dialog.show();
					super.onPreExecute();
				}
				
			}.execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * The delete and restore buttons only open a confirmation dialog and return. The gallery and
	 * camera cases set an intent and request code and then fall through to startActivityForResult.
	 * The select button toggles between checking and clearing every item.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		 int requestCode = 0;
		switch (v.getId()) {
		
		case R.id.btn_delete:
			// Without a checked item, an error dialog is shown instead of the confirmation.
			if(adapter.getCheckedItems().size() > 0 ){
				new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
				.setTitleText("Are you sure?")
				.setContentText("Won't be able to recover this video!")
				.setConfirmText("Yes,Delete it!")
				.setCancelText("No,cancel!")
				.showCancelButton(true)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(final SweetAlertDialog sweetAlertDialog) {
						new DeleteVideosTask(sweetAlertDialog).execute();
					}
				})
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
					}
				})
				.show();
				return;
			}else{
		    	SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
		    	pDialog.setTitleText("Oops...")
				.setContentText("Select at least one item!").show();
		    	return;
			}
			
		case R.id.btn_delete_file: 
			if(adapter.getCheckedItems().size() > 0 ){
				new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
				.setTitleText("Are you sure?")
				.setContentText("You want to restore this file!")
				.setConfirmText("Yes,Restore it!")
				.setCancelText("No,cancel!")
				.showCancelButton(true)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(final SweetAlertDialog sweetAlertDialog) {
						new RestoreFilesTask(sweetAlertDialog).execute();
					}
				})
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
					}
				})
				.show();
				return;
				
			}else{
		    	SweetAlertDialog pDialog = new SweetAlertDialog(getActivity() , SweetAlertDialog.ERROR_TYPE);
		    	pDialog.setTitleText("Oops...")
				.setContentText("Select at least one item!").show();
		    	return;
			}
		
		case R.id.btnGallery:
			
			intent = new Intent(getActivity().getApplicationContext(), VideoAlbumSelectActivity.class);
			// The picker is started with a selection limit of 3000 and request code 2000, which
			// onActivityResult matches.
			intent.putExtra("limit", 3000);
			requestCode = 2000;
			break;
		
			 
		case R.id.btncamera:
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			File tmpVideo = new File(Environment.getExternalStorageDirectory() +  "/Android/data/"+DrawerHomeActivity.getAppPackage()+"/tmp_video.mp4");
			// Set before the camera starts so the onPause check does not treat the camera app in
			// front as leaving the app.
			cameraLaunched = true;
			File folder = new File(Environment.getExternalStorageDirectory() +  "/Android/data/"+DrawerHomeActivity.getAppPackage());
			if(!folder.exists())
				folder.mkdirs();
			
			// The folder and an empty file are created first, so the output URI points at an
			// existing file.
			if(!tmpVideo.exists()){
				try {
					tmpVideo.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName() + ".provider",tmpVideo) : Uri.fromFile(tmpVideo);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// In MediaStore, quality 1 requests high-quality capture.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			
			requestCode = captureRequestCode;
			break;
		case R.id.btn_select_file:
			if (!allSelected) {
				// The button stays disabled until the task finishes, so another tap can't start a
				// second toggle in the meantime.
				selectButton.setEnabled(false);
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... arg0) {
						allSelected = true;
						adapter.checkAll();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						selectButton.setBackgroundResource(R.drawable.btncheck);
						adapter.notifyDataSetChanged();
						selectButton.setEnabled(true);
					}

				}.execute();

			} else {
				selectButton.setEnabled(false);
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... arg0) {
						allSelected = false;
						adapter.clearSelection();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						adapter.notifyDataSetChanged();
						selectButton
								.setBackgroundResource(R.drawable.btnuncheck_unpress);
						selectButton.setEnabled(true);
					}

				}.execute();
			}
			return;
		 	
		default:
			
			return;
			
		}
		startActivityForResult(intent,requestCode);
	} 
	

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		filterFiles(s);
		
	}
	
	/**
	 * Restores the checked items. A folder's contents go through restoreDirectory and then the
	 * folder is deleted. A file is moved back to its recorded path and its row is dropped.
	 * Restored entries are removed from both lists afterward.
	 */
	private class RestoreFilesTask extends AsyncTask<Void, Void, Void> {

		SweetAlertDialog progressDialog,dialog;
		String restoredPath;
		ArrayList<MediaItem> restoredItems = new ArrayList<MediaItem>();
		public RestoreFilesTask(SweetAlertDialog sweetAlertDialog) {
			this.dialog = sweetAlertDialog;
		}
		@Override
		protected Void doInBackground(Void... params) {
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}

			ArrayList<MediaItem> list = adapter.getCheckedItems();
			int size = list.size();
			for (MediaItem item : list) {
				File f = new File(item.path);
				if (f.isDirectory()) {
					restoreDirectory(f);
					// File.delete succeeds only if the folder is now empty, that is, if every file
					// inside had a recorded path and moved.
					Log.d("main", "f delete?" + f.delete());
				} else {
					needsRefresh = true;
					File sourceFile = new File(item.path);
					 // The value is overwritten for each file, so after the loop it holds the last
					 // file's path, or null. For example, if the last checked file has no record,
					 // no rescan is requested in onPostExecute.
					 restoredPath = hiddenDb.getRealPath(item.name);
					boolean moved = false;
					if (restoredPath != null) {
						File destFile = new File(restoredPath);
						Log.d("main", "from: " + sourceFile.getAbsolutePath() + "\nTo: " + destFile.getAbsolutePath());
						try {
							org.apache.commons.io.FileUtils.moveFile(sourceFile, destFile);
							hiddenDb.deleteImage(item.name);
							moved = true;
						} catch (IOException e) {
							Log.d("main", "Exception during Move: " + e);
						}
					}
					// Files without a known original location are removed; one that failed to move
					// stays hidden and listed
					if (restoredPath == null)
						sourceFile.delete();
					else if (!moved)
						continue;
				}
				// Folders are always removed from the grid, whatever restoreDirectory managed to
				// move.
				restoredItems.add(item);
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}

			currentFiles.removeAll(restoredItems);
			allFiles.removeAll(restoredItems);
			adapter.notifyDataSetChanged();
			
			// Only the one path left in restoredPath is rescanned.
			if (restoredPath != null)
				AppLockUtils.rescanMedia(getActivity().getApplicationContext(),	new File(restoredPath), "video/*");

			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The confirmation dialog is closed first and a separate progress dialog takes its
			// place.
			dialog.dismiss();
			progressDialog = new SweetAlertDialog(getActivity(),	SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#03506D"));
            progressDialog.setTitleText("Restoring Videos...");
            progressDialog.setCancelable(false);
            progressDialog.show();
			super.onPreExecute();
		}

	}
	 
	
	@Override
	public void onResume() {
		// The flag is cleared here so that the next check in onPause() again treats a foreign top
		// activity as leaving the app. The folder is then reloaded so that files moved in while
		// away appear.
		cameraLaunched = false;
		new LoadFilesTask().execute();
		super.onResume();
	}

	@Override
	public void onPause() {

		// telephonyManager is set only in onCreateView, so no check is scheduled when the view was
		// never created.
		if (telephonyManager != null) {
			// Shortly after, close the app on a ringing call or when another app is in front,
			// and lock it when the screen is off
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// The timer is cancelled at the start of its single run so that its thread
					// ends afterward. The 500 ms delay lets whatever comes to the front settle
					// before the check.
					timer.cancel();
					if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING 
							|| (!activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().contains(DrawerHomeActivity.getAppPackage())  
							&& !cameraLaunched)) {
						StartActivity.instance.finish();
						DrawerHomeActivity.activity.finish();
					}

					// This check runs independently of the first one. For example, with a call
					// ringing and the screen off, the activities are finished and
					// StartLockActivity is also started.
					if (!powerManager.isScreenOn()) {
						startActivity(new Intent(getActivity(),StartLockActivity.class));
						StartActivity.instance.finish();
						DrawerHomeActivity.activity.finish();
						getActivity().finish();
					}
				}
			};
			timer.schedule(task, 500);
		}

		super.onPause();
	}


}
