/*
 * Shows one folder of hidden images as a grid and lets the user move through subfolders, import
 * pictures from a gallery picker or the camera, create and delete folders, and delete selected
 * files or restore them to the place they came from. The shared list AppLockUtils.imageFolderItems
 * holds the entries of the folder named by currentPath and backs the static adapter folderAdapter.
 * Background tasks rebuild or edit that list, and their onPostExecute then refreshes the grid on
 * the UI thread. ImageDatabase stores the original path of each hidden file under the file's name,
 * which is how restore knows where to move it. onPause schedules a short check that closes these
 * screens when a call rings, another app comes to the front, or the screen turns off.
 */
package pe.talrolor.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import pe.talrolor.applock.ImageSelect.AlbumSelectActivity;
import pe.talrolor.applock.ImageSelect.ImagePreviewActivity;
import pe.talrolor.applock.ImageSelect.model.ImageItem;

/**
 * Fragment hosted by DrawerHomeActivity; onCreateView registers it as that activity's back-press
 * listener, so onBack handles leaving selection mode and going up a folder level. selectedPosition
 * and folderAdapter are public statics, so code outside this fragment can read them.
 */
@SuppressLint("NewApi")
public class ImageFolderFragment extends android.support.v4.app.Fragment implements OnClickListener, DrawerHomeActivity.BackPressedListener{



	public static int sortAlphaAscendingId = R.id.byAlphaAscending;
	Toolbar toolbar;
	GridView gridView;
	/**
	 * True while the adapter's check boxes are shown; a long-press enters this mode, and another
	 * long-press or a back press leaves it.
	 */
	boolean selectionMode ;
	TelephonyManager telephonyManager;
	ActivityManager activityManager;
	PowerManager powerManager;
	/**
	 * Read by the onPause timer so that opening the camera is not treated as leaving the app.
	 */
	boolean cameraPending;


	SharedPreferences.Editor prefsEditor;

	private FloatingActionMenu fabMenu;
	private FloatingActionButton galleryButton;
	private FloatingActionButton cameraButton;
	public static String currentStatus="";
	Typeface typeface;
	LinearLayout bottomBar;

	int screenWidth;
	int screenHeight;
	/**
	 * Grid position of the last tapped file, set just before ImagePreviewActivity starts.
	 */
	public static int selectedPosition;
	/**
	 * Replaced by a new adapter each time LoadFoldersTask finishes; the delete, restore and
	 * select-all actions read its checked items.
	 */
	public static ThumbnailGridAdapter folderAdapter;

	boolean fileRestoredFlag;
	/**
	 * Set by every restoreFile call and cleared by restoreFolder after it shows its toast, so
	 * restoreFolder only shows the toast when a file has been restored since the last toast.
	 */
	boolean restoreNoticePending;

	SweetAlertDialog progressDialog;
	public  ImageView addFolderButton;
	Button selectAllButton;
	ImageDatabase dbHelper;
	/**
	 * Select-all toggle state; it decides whether the select button checks every item or clears
	 * them all.
	 */
	boolean allSelected=false;



	/**
	 * Picks a power-of-two decode factor by halving the image size until another halving would
	 * drop either half-dimension to the requested size or below. For example, with a 3000x4000
	 * (width x height) image and a 1080x1820 request: halfWidth 1500 and halfHeight 2000 both
	 * exceed the request at factor 1, so the factor becomes 2; at factor 2, 2000/2 = 1000 is not
	 * above 1820, so the method returns 2 and the decoded image is 1500x2000, still at least the
	 * requested size. An image that already fits returns 1.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight
				|| width > reqWidth) {

			final int halfHeight = height/2;
			final int halfWidth = width/2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	/**
	 * Passed as the MIME type with every image row this fragment inserts into ImageDatabase.
	 */
	private String mimeType="image/* ";
	/**
	 * All three paths start at DrawerHomeActivity.folderPath when the fragment is created; within
	 * this class only currentPath is reassigned later, as the user opens folders and goes back.
	 */
	public String rootPath = DrawerHomeActivity.folderPath;
	public String currentPath=DrawerHomeActivity.folderPath;
	public String basePath = DrawerHomeActivity.folderPath;

	/**
	 * Kept in step with AppLockUtils.imageFolderItems: LoadFoldersTask copies the whole list into
	 * it, and the add and remove calls that change the shared list make the same change here.
	 */
	ArrayList<MediaItem>selectedItems =new ArrayList<MediaItem>();
	/**
	 * A tap on a file opens the preview at that position. A tap on a folder makes it the current
	 * path and reloads the grid.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			// Positions index AppLockUtils.imageFolderItems directly, so that list must stay in the same
			// order as the adapter's data; it is built folders first, then files.
			MediaItem thisItem = AppLockUtils.imageFolderItems.get(position);

			if(thisItem.isFile == true){
				
				selectedPosition =position;
				startActivity(new Intent(ImageFolderFragment.this.getActivity(), ImagePreviewActivity.class));
				System.gc();

			} else {
				// The old adapter stays on the grid until LoadFoldersTask's onPostExecute builds
				// and sets a new one for the new path.
				AppLockUtils.imageFolderItems.clear();
				currentPath =thisItem.path;
				System.gc();
				new LoadFoldersTask().execute();

			}
		}
	};
	int selectedIndex=0;
	/**
	 * Outside selection mode, a long-press on a file starts selection with that file checked, and
	 * a long-press on a folder asks for confirmation before deleting the folder. Inside selection
	 * mode, any long-press hides the check boxes and clears the selection. The listener always
	 * returns true, so the long-press is consumed and no tap follows it.
	 */
	OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
			if(selectionMode ==false){

				MediaItem thisItem = AppLockUtils.imageFolderItems.get(position);
				if(thisItem.isFile==true){
					folderAdapter.setCheckVisibility(View.VISIBLE);
					folderAdapter.notifyDataSetChanged();
					selectionMode =true;
					folderAdapter.select(position);

					// The bottom bar, which holds select-all, restore and delete, slides in while
					// the floating add menu slides out; onBack reverses both moves.
					AnimationHelper.slideUp(bottomBar, getActivity().getApplicationContext());
					AnimationHelper.slideDown(fabMenu, getActivity().getApplicationContext());
				}else{
					// Stored in a field because the confirm callback runs later; deleteFolder
					// reads the entry at this index once the task runs.
					selectedIndex =position;
					new SweetAlertDialog(ImageFolderFragment.this.getActivity(), SweetAlertDialog.WARNING_TYPE)
					.setTitleText("Are you sure?")
					.setContentText("Won't be able to recover this folder!")
					.setConfirmText("Yes,delete it!")
					.setCancelText("No,cancel!")
					.showCancelButton(true)
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(final SweetAlertDialog sweetDialog) {
							
							File folder = new File(AppLockUtils.imageFolderItems.get(selectedIndex).path);

							// A folder with any entries gets a second, stronger confirmation in
							// the same dialog before DeleteFolderTask runs; an empty folder is
							// deleted after the first confirmation.
							File[] imageList = folder.listFiles();
							
							
							if(imageList.length >0){
								sweetDialog.setTitleText("File Found!")
								.setContentText("If you want to delete this folder, Data inside the folder will be deleted permanently? \n Still you want to delete it?")
								.showCancelButton(true)
								.setConfirmText("Yes,delete it!")
								.setCancelText("No,cancel!")
								.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sweetDialog.dismiss();
									}
								})
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										new DeleteFolderTask(sweetDialog).execute();
									}
								});
							}else{
								new DeleteFolderTask(sweetDialog).execute();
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

				}

			}else{

				folderAdapter.setCheckVisibility(View.GONE);
				folderAdapter.notifyDataSetChanged();
				selectionMode =false;
				folderAdapter.clearSelection();

			}
			return true;
		}
	};

	String[] tabTitles = {"Imgs","Vdos","Nots","Odos"};





	/**
	 * Builds the grid screen and wires its buttons. It takes the toolbar and the add-folder icon
	 * from DrawerHomeActivity statics, locks the activity to portrait, keeps the screen on and
	 * hides the soft keyboard. It also records the screen size, which later bounds how large
	 * camera photos are decoded. No folder contents are loaded here; onResume starts
	 * LoadFoldersTask.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_image, container,
				false);
		toolbar = DrawerHomeActivity.getToolbar();
		addFolderButton = DrawerHomeActivity.folderIcon;
		addFolderButton.setBackgroundResource(R.drawable.add_folderxml);
		typeface = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/R-R.ttf");
		
		
		((DrawerHomeActivity) this.getActivity()).setBackPressedListener(this);
		// The add-folder icon belongs to the host activity, so it is rebound here and hidden again
		// when onBack leaves for DataLockerFragment.
		addFolderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showCreateFolderDialog();
				
			}
		});
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		gridView = (GridView) v.findViewById(R.id.gridView1);
		bottomBar =(LinearLayout) v.findViewById(R.id.ll_bottom);


		fabMenu=(FloatingActionMenu) v.findViewById(R.id.floatmenu);

		cameraButton=(FloatingActionButton) v.findViewById(R.id.btncamera);
		galleryButton=(FloatingActionButton) v.findViewById(R.id.btnGallery);
		galleryButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);


		powerManager =(PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		telephonyManager =(TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		activityManager =(ActivityManager) getActivity().getSystemService(Activity.ACTIVITY_SERVICE);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The screen size becomes the decode target for camera photos in onActivityResult, with
		// 100 pixels taken off the height.
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
		dbHelper = new ImageDatabase(getActivity());

		selectAllButton = (Button) v.findViewById(R.id.btn_select_file);
		selectAllButton.setOnClickListener(this);

		// In this layout the button with id btn_delete_file starts the restore flow; onClick
		// dispatches on these ids.
		Button restoreButton = (Button) v.findViewById(R.id.btn_delete_file);
		restoreButton.setOnClickListener(this);

		Button deleteButton = (Button) v.findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);




		return v;
	}

	/**
	 * Outside selection mode, a back press at the root folder swaps in DataLockerFragment and
	 * unregisters this listener; any other folder moves up one level and reloads. The root is
	 * recognised by comparing the last path segment with DrawerHomeActivity.folderName, ignoring
	 * case and surrounding spaces.
	 */
	@Override
	public void onBack() {
		if(!selectionMode){
			// Takes the text after the last slash, so "/a/b/c" gives "c".
			String lastFile =currentPath.substring(currentPath.lastIndexOf("/") + 1, currentPath.length());
			Log.d("main", "Last: " + lastFile);
			if(lastFile.trim().equalsIgnoreCase(DrawerHomeActivity.folderName)){
				DrawerHomeActivity.clearBackPressedListener();
				DataLockerFragment fragment = new DataLockerFragment();
				android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.frame, fragment);
				transaction.commit();
				addFolderButton.setVisibility(View.GONE);
			}else{
				// strip the last path segment to go up one folder
				while(!currentPath.substring( currentPath.length() -1).equals("/")){
					currentPath =currentPath.substring( 0, currentPath.length() -1);
				}
				// The loop above stops with the trailing slash still in place; this drops it, so
				// "/a/b/c" becomes "/a/b/" and then "/a/b".
				currentPath= currentPath.substring( 0, currentPath.length() -1);
				Log.d("main", currentPath);
				new LoadFoldersTask().execute();
			}

		}else{
			// Inside selection mode, a back press only leaves selection, hides the check boxes and
			// slides the floating menu back in place of the bottom bar.
			selectionMode =false;
			folderAdapter.setCheckVisibility(View.GONE);
			folderAdapter.clearSelection();
			folderAdapter.notifyDataSetChanged();

			AnimationHelper.slideUp(fabMenu, getActivity().getApplicationContext());
			AnimationHelper.slideDown(bottomBar, getActivity().getApplicationContext());
		}


	}


	/**
	 * Handles two request codes. Code 2000 returns the gallery picker's chosen images in the
	 * "images" extra. Code 9999 means the camera has written a photo to tmp_image.jpg. Any other
	 * result, and any result that is not RESULT_OK, is only passed on to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

		if (resultCode == Activity.RESULT_OK && requestCode == 2000) {
			if(returnedIntent!=null){
				ArrayList<ImageItem> selectedImages = returnedIntent.getParcelableArrayListExtra("images");
				new ImportImagesTask(selectedImages).execute();
			}
			
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 9999) {
			Log.d("asd", "-2");
			// Must be the same file that onClick handed to the camera as EXTRA_OUTPUT.
			final String tmpPath =Environment.getExternalStorageDirectory()+"/Android/data/"+ getActivity().getPackageName()+"/tmp_image.jpg";
			@SuppressLint("StaticFieldLeak") AsyncTask < Void, Void, Void > importer = new AsyncTask < Void, Void, Void > () {
				@Override
				protected Void doInBackground(Void... params) {
					// The worker thread needs a Looper for Toast.makeText in the catch block
					// below, because creating a Toast without one throws.
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					File tmpFile = new File(tmpPath);
					
					ExifInterface ei = null;
					try {
						ei = new ExifInterface(tmpPath);
					} catch (IOException e1) {
						Log.d("asd", "Exceppppppppppppppppppppppppppp");
					}
					// ORIENTATION_UNDEFINED is the fallback when the tag is absent or the file could
					// not be read, and rotateBitmap returns the bitmap unchanged for it.
					int orientation = ei == null ? ExifInterface.ORIENTATION_UNDEFINED : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

					
			        
					// Decodes the photo in two passes: the first pass reads only its dimensions,
					// and the second decodes it downsampled. For example, on a 1080x1920 screen
					// the target is 1080x1820, and calculateInSampleSize picks the factor.
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(tmpPath, options);
	
					 
					int reqWidth =screenWidth; 
				        int reqHeight = screenHeight - 100;
				        options.inSampleSize = calculateInSampleSize(
				                options, reqWidth, reqHeight);
				        options.inJustDecodeBounds = false;
	
					 Bitmap bmp =BitmapFactory.decodeFile(tmpPath,options);

					try {
						// Rotates the pixels upright from the EXIF orientation, then overwrites
						// the temp file with the result as a JPEG at quality 100.
						bmp= rotateBitmap(bmp, orientation);
						FileOutputStream out = new FileOutputStream(tmpFile);
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
					} catch (Exception e) {
						
						Toast.makeText(getActivity(), "Error ..plz try again", Toast.LENGTH_LONG).show();
					}

					// The name comes from the current time in milliseconds, so two captures get
					// different names unless they fall in the same millisecond.
					String fileName ="Image-" + System.currentTimeMillis() + ".jpg";
					File fileTo = new File(currentPath, fileName);
					try {
						org.apache.commons.io.FileUtils.moveFile(tmpFile, fileTo);
					} catch (IOException ex) {
						Log.d("asd", "Exception Moving file: " + ex);
					}
					// The path stored for restore is the public DCIM/Camera folder plus the
					// generated name, so restoring a camera photo moves it there.
					dbHelper.insertImage(fileTo.getName(), Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM) + "/Camera/" + fileName, mimeType, "1");
					// The list is locked because LoadFoldersTask's onPreExecute clears it while
					// holding the same lock.
					synchronized (AppLockUtils.imageFolderItems) {
						AppLockUtils.imageFolderItems.add(new MediaItem(fileTo.getAbsolutePath(), true, fileName, true));
					}
					selectedItems.add(new MediaItem(fileTo.getAbsolutePath(), true, fileName, true));
					return null;
				}

				@Override
				public void onPostExecute(final Void result) {
					super.onPostExecute(result);
					if (folderAdapter != null) {
						folderAdapter.notifyDataSetChanged();
					}
					progressDialog.dismiss();
				}

				@Override
				protected void onPreExecute() {
					progressDialog = new SweetAlertDialog(getActivity(),
							SweetAlertDialog.PROGRESS_TYPE);
					progressDialog.getProgressHelper().setBarColor(Color.parseColor("#03506D"));
					progressDialog.setTitleText("Importing Images...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					super.onPreExecute();
				}
			};
			importer.execute();


		}

		super.onActivityResult(requestCode, resultCode, returnedIntent);


	}

    /**
     * Moves each picked image into the current folder, records its source path in ImageDatabase so
     * it can be restored later, and appends it to the shared list. The work runs off the UI thread
     * behind a progress dialog that cannot be cancelled.
     */
    class ImportImagesTask extends AsyncTask<Void, Void, Void> {
    	
    	 public ImportImagesTask(ArrayList<ImageItem> selectedImages) {
    		 this.images =selectedImages;
		}
         ArrayList<ImageItem> images;


         @Override
         protected Void doInBackground(Void... params) {
             if (Looper.myLooper() == null) {
                 Looper.prepare();
             }

            
             for (ImageItem item : images) {
            	 String fileName = item.name;
                 File fileFrom = new File(item.path);
                 // The picked file's own name is kept. If a file with that name already exists in
                 // currentPath, Commons IO moveFile throws, and the catch below skips this item,
                 // so it gets no database row and no grid entry.
                 File fileTo = new File(currentPath + "/" + fileName);
                 
                 // Creates the root folder tree if it is missing; the destination itself is the
                 // current folder.
                 final String folderPath2 =DrawerHomeActivity.folderPath;
				 File folder = new File(folderPath2);
				 
                 
                 if (!folder.exists()) {
					folder.mkdirs();
				 }
                 Log.d("main", "from: " + fileFrom.getAbsolutePath() + "\nTo: " + fileTo.getName());
                 try {
                     org.apache.commons.io.FileUtils.moveFile(fileFrom, fileTo);
                 } catch (IOException ex) {
                     ex.printStackTrace();
                     continue;
                 }
                 Log.d("path", "FilenAme: " + fileTo.getName() );
                 // item.path is where the picture was before the move, and restoreFile and
                 // RestoreFilesTask later move the file back to it.
                 dbHelper.insertImage(fileTo.getName(), item.path, mimeType, "1");
                 synchronized (AppLockUtils.imageFolderItems) {
                     AppLockUtils.imageFolderItems.add(new MediaItem(
                    		 fileTo.getAbsolutePath(), true, fileName,
                             true));
                 }
             selectedItems.add(new MediaItem(
                		 fileTo.getAbsolutePath(), true, fileName,
                         true));
             }

             return null;
         }

         @Override
         public void onPostExecute(Void result) {
             // Switches the progress dialog to the success style and then dismisses it; after
             // that, the grid is refreshed and MediaRefresher is called with the activity.
             progressDialog.setTitleText("Images Imported!")
                     .setContentText("Your Images Imported!")
                     .setConfirmText("OK")
                     .setConfirmClickListener(null)
                     .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
             progressDialog.dismiss();
             folderAdapter.notifyDataSetChanged();
             MediaRefresher.refresh(ImageFolderFragment.this.getActivity());

             super.onPostExecute(result);
         }
         @Override
         protected void onPreExecute() {
             progressDialog = new SweetAlertDialog(getActivity(),
                     SweetAlertDialog.PROGRESS_TYPE);
             progressDialog.getProgressHelper().setBarColor(Color.parseColor("#03506D"));
             progressDialog.setTitleText("Importing Images...");
             progressDialog.setCancelable(false);
             progressDialog.show();
             super.onPreExecute();
         }
     }

	/**
	 * Reads the folder at currentPath off the UI thread, then creates a new adapter over the
	 * result and sets it on the grid. onResume, folder taps and onBack each start a new run.
	 */
	private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {
     			@Override
     			protected Void doInBackground(Void... params) {
     				if (Looper.myLooper() == null) {
     					Looper.prepare();
     				}
     				// Assigns a new list object to the shared field rather than filling the old
     				// one; from here on, tasks and listeners work on the new list.
     				AppLockUtils.imageFolderItems = listItems(currentPath);
     				selectedItems.clear();
     				for(MediaItem m : AppLockUtils.imageFolderItems){
     					selectedItems.add(m);
     				}
     				return null;
     			}
     			@Override
     			public void onPostExecute(Void result) {
     		        folderAdapter = new ThumbnailGridAdapter(ImageFolderFragment.this.getActivity(), AppLockUtils.imageFolderItems);
     		        gridView.setAdapter(folderAdapter);
     		        // Click listeners are attached only when the folder has entries; once
     		        // attached, they stay on the grid for later loads.
     		        if (AppLockUtils.imageFolderItems.size() > 0) {
     		            gridView.setOnItemClickListener(itemClickListener);
     		            gridView.setOnItemLongClickListener(itemLongClickListener);
     		            // Scrolls toward the end of the list, where the oldest files are.
     		            gridView.smoothScrollToPosition(AppLockUtils.imageFolderItems.size());
     		        }
     		        super.onPostExecute(result);
     		    }

     			@Override
     			protected void onPreExecute() {
     				// The shared list may not exist yet before the first load, so it is only
     				// cleared when present.
     				if (AppLockUtils.imageFolderItems != null) {
     					synchronized (AppLockUtils.imageFolderItems) {
     						AppLockUtils.imageFolderItems.clear();
     					}
     				}
     				super.onPreExecute();
     			}


     		}

	/**
	 * For each checked item, checks that a regular file with that name exists in currentPath. If
	 * so, it drops the item's database row, removes it from both lists, deletes the file and asks
	 * the media scanner about the old path. Checked items whose file is missing are left as they
	 * are.
	 */
	class DeleteFilesTask extends AsyncTask<Void, Void, Void> {

		SweetAlertDialog dialog;
		int deletedCount;

		public DeleteFilesTask(SweetAlertDialog dialog) {
			this.dialog = dialog;
		}


		@SuppressWarnings("unchecked" )
		@Override
		protected Void doInBackground(Void... params) {
			Log.d("asd", "1");
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			deletedCount =0;

			// Iterates over the adapter's checked items while removing the same items from
			// AppLockUtils.imageFolderItems.
			for (final MediaItem item : folderAdapter.getCheckedItems()) {
				File oldFile = new File(currentPath +"/"+ item.name);
				ImageDatabase imgDb = new ImageDatabase(getActivity().getApplicationContext());
				if (oldFile.isFile() && oldFile.exists()) {
					
					imgDb.deleteImage(item.name);
					imgDb.close();
					AppLockUtils.imageFolderItems.remove(item);
					selectedItems.remove(item);
					if (oldFile.exists()) {
						oldFile.delete();
					}
					AppLockUtils.rescanMediaFiles(getActivity().getApplicationContext(), oldFile, "image/*");

				}
			}

			return null;
		}

		/**
		 * Shows the success state, dismisses the confirmation dialog passed in, and refreshes the
		 * grid.
		 */
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.setTitleText("Deleted!")
			.setContentText("Your imaginary file has been deleted!")
			.setConfirmText("OK")
			.setConfirmClickListener(null)
			.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			dialog.dismiss();
			folderAdapter.notifyDataSetChanged();

		}

		@Override
		protected void onPreExecute() {
		}
	}


	/**
	 * Reuses the confirmation dialog as its progress display: onPreExecute switches it to a
	 * progress spinner, deleteFolder runs on the worker thread, and onPostExecute switches it to
	 * success and dismisses it.
	 */
	public class DeleteFolderTask extends AsyncTask<Void, Void, Void> {
		SweetAlertDialog dialog;
		public DeleteFolderTask(SweetAlertDialog sweetDialog) {
			this.dialog = sweetDialog;
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			deleteFolder();
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.setTitleText("Deleted!")
			.setContentText("Your imaginary file has been deleted!")
			.setConfirmText("OK")
			.setConfirmClickListener(null)
			.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			dialog.dismiss();

			 folderAdapter.notifyDataSetChanged();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
			dialog.setTitleText("Deleting...");
			dialog.setCancelable(false);
			dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
			
		}

	}



	/**
	 * Deletes the folder at selectedIndex one level deep. For each entry inside it, the method
	 * removes the database row by file name, deletes the file and rescans the old path, then
	 * deletes the folder itself. The list entry is removed whenever the path existed.
	 */
	private void deleteFolder() {
		// selectedIndex was captured at the long-press, so the list order must not change between
		// that moment and this task.
		String folderPath = AppLockUtils.imageFolderItems.get(selectedIndex).path;
		
		if(new File(folderPath).exists()){
			File folder = new File(AppLockUtils.imageFolderItems.get(selectedIndex).path);
			
			ImageDatabase imgDb = new ImageDatabase(getActivity().getApplicationContext());

			if (folder.isDirectory()) {

				File[] imageList = folder.listFiles();
				
				if (imageList != null) {
					for (int i = 0; i < imageList.length; i++) {
						if (imageList[i].exists()) {
							imgDb.deleteImage(imageList[i].getName());
							imageList[i].delete();
							AppLockUtils.rescanMediaFiles(getActivity().getApplicationContext(), imageList[i], "image/*");
						}
					}
					folder.delete();
					imgDb.close();
					
				}
			}
			
			// Removes by index, not by object, so this drops the entry at the remembered position.
			AppLockUtils.imageFolderItems.remove(selectedIndex);
		}
		
		
	}
	    
	    
	    
	    // folders first, then files; each sorted newest first
	    private ArrayList<MediaItem> listItems(String selectedPath) {
	    	// Sorts the directory once, then makes two passes over it, one for folders and one for
	    	// files, so each group keeps the newest-first order.
	    	ArrayList<MediaItem> folders= new ArrayList<MediaItem>();
	    	ArrayList<MediaItem> files = new ArrayList<MediaItem>();
	    	ArrayList<MediaItem> temp = new ArrayList<MediaItem>();

	    	
	    	File dir = new File(selectedPath);

	    	File[] imageList = dir.listFiles();
	    	// Compares f2's time with f1's, which reverses the usual order. For example, f1 at 100
	    	// and f2 at 200 gives k1 = 200 and k2 = 100, so the result is 1 and f1 sorts after f2.
	    	// Explicit comparisons avoid overflow from subtracting longs.
	    	Arrays.sort(imageList, new Comparator<File>(){
	    		public int compare(File f1, File f2)
	    		{
	    			long k1 =f2.lastModified();
	    			long k2 =f1.lastModified();
	    			if(k1< k2){
	    				return -1;
	    			}else if(k1== k2){
	    				return 0;
	    			}else{
	    				return 1;
	    			}
	    		}
	    	});
	    	for(File f : imageList){
	    		if(f.isDirectory()){
	    			String fpath =f.getAbsolutePath();
	    			// Takes the text after the last slash as the display name; for example,
	    			// "/a/b/Trip" becomes "Trip".
	    			String name = fpath.substring(fpath.lastIndexOf("/") + 1, fpath.length());

	    			// Folders are built with false in both boolean slots, and files with true in
	    			// both.
	    			MediaItem item = new MediaItem(fpath, 
	    					false, 
	    					name, 
	    					false);
	    			folders.add(item);

	    		}
	    	}
	    	for(File f : imageList){
	    		if(!f.isDirectory()){
	    			
	    		
	    			String fpath = f.getAbsolutePath();
	    			String name = fpath.substring(fpath.lastIndexOf("/") + 1, fpath.length());
	    			MediaItem item = new MediaItem(fpath, 
	    					true, 
	    			
	    					name, 
	    
	    					true);
	    			files.add(item);

	    		}
	    	}
	    	
	    	

	    	temp.addAll(folders);
	    	temp.addAll(files);
	    	folders.clear();
	    	files.clear();
	    	
	    	return temp;
	    	
	    	
	    }

	    
	    /**
	     * Restores a folder's contents depth first. Each file goes through restoreFile. Each
	     * subfolder is restored the same way and then deleted, which File.delete only does once
	     * the subfolder is empty. Files with no recorded original path stay where they are.
	     */
	    private void restoreFolder(File folder) {

			File[] imageList = folder.listFiles();

			for (File node : imageList) {
				if (node.isDirectory()) {
					restoreFolder(node);
					node.delete();
				} else {
					restoreFile(node);
				}
			}
			if (restoreNoticePending) {
				Toast.makeText(getActivity(), "Files which was inside folder has been restored", Toast.LENGTH_LONG).show();
				restoreNoticePending = false;
			}
		}

		/**
		 * Moves one hidden file back to its recorded original path. On success it drops the
		 * database row and rescans both the old and the new location.
		 */
		private void restoreFile(File lockedFile) {
			restoreNoticePending = true;

			String fileName =lockedFile.getName();

			// The restore target is the original path that ImageDatabase stored under the file's
			// bare name; a file with none recorded stays where it is.
			String realPath = dbHelper.getRealPath(fileName);
			if (realPath == null) {
				return;
			}
			File originalFile = new File(realPath);

			try{
				// Commons IO moveFile throws if originalFile already exists; the catch then only
				// logs, and the file and its row stay in place.
				org.apache.commons.io.FileUtils.moveFile(lockedFile, originalFile);

				dbHelper.deleteImage(lockedFile.getName());
				AppLockUtils.rescanMediaFiles(getActivity().getApplicationContext(), lockedFile, "image/*");
				AppLockUtils.rescanMedia(getActivity().getApplicationContext(), originalFile, "image/*");

			}catch (IOException ex) {
				Log.d("main", "Error Restoring: " + ex);
			}

		}



		/**
		 * Restores every checked item. A checked folder goes through restoreFolder. A checked file
		 * is moved to its recorded path, falling back to renameTo and then to a byte-by-byte copy
		 * if the move throws. The list entries are removed only after one of these steps succeeds.
		 */
		class RestoreFilesTask extends AsyncTask<Void, Void, Void> {
			SweetAlertDialog dialog;
			SweetAlertDialog restoreDialog;
			
	
			public RestoreFilesTask(SweetAlertDialog dialog) {

				this.dialog = dialog;
			}
	
			@SuppressWarnings("unchecked")
			@Override
			protected Void doInBackground(Void... params) {
				Log.d("asd", "1");
	
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				File newFile;
				for (MediaItem selectedFile : folderAdapter.getCheckedItems()) {
					File lockedFile= new File(selectedFile.path);
					// The folder's grid entry goes away only if File.delete succeeds, which needs
					// the folder to be empty after restoreFolder.
					if(lockedFile.isDirectory()){

						restoreFolder(lockedFile);
						if (lockedFile.delete()) {
							AppLockUtils.imageFolderItems.remove(selectedFile);
							selectedItems.remove(selectedFile);
						}
						
					}else{

						
						fileRestoredFlag = true;
						String f =selectedFile.path;
						File fileFrom = new File(f);
						String realPath;
						
							realPath =dbHelper.getRealPath(selectedFile.name);
							// A file with no recorded original path is deleted outright rather
							// than moved; its list entries are not removed on this branch.
							if(realPath ==null){
								fileFrom.delete();
							}else{
								newFile = new File(realPath);
							
							try{
								
								org.apache.commons.io.FileUtils.moveFile(fileFrom, newFile);
								
								// After a successful move, drops the row, rescans both paths so
								// the gallery sees the change, and removes the item from both
								// lists.
								dbHelper.deleteImage(selectedFile.name);
								AppLockUtils.rescanMediaFiles(getActivity().getApplicationContext(), lockedFile, "image/*");
								AppLockUtils.rescanMedia(getActivity().getApplicationContext(), newFile, "image/*");
								AppLockUtils.imageFolderItems.remove(selectedFile);
								selectedItems.remove(selectedFile);
			
			
							}catch (IOException ex) {
								Log.d("main", "Exception during Move: " + ex);
							
								// First fallback: a plain rename. If the rename fails, the code
								// copies the bytes itself, overwriting the target, and then
								// deletes the source.
								if(!fileFrom.renameTo(newFile)){
									InputStream in = null;
									OutputStream out = null;
									try {
										File f1 = new File(fileFrom.getAbsolutePath());
										File f2 = new File(newFile.getAbsolutePath());
										in = new FileInputStream(f1);
			
										//For Overwrite the file.
										out = new FileOutputStream(f2);
			
										// Copies in 1 KB chunks; read returns -1 at end of file,
										// which ends the loop.
										byte[] buf = new byte[1024];
										int len;
										while ((len = in.read(buf)) > 0){
											out.write(buf, 0, len);
										}
										in.close();
										out.close();
									
									 	f1.delete();
										
										
										AppLockUtils.imageFolderItems.remove(selectedFile);
										selectedItems.remove(selectedFile);
										Log.d("main", "deleted");
			
									} catch(IOException copyEx){
										// If the copy fails, both streams are closed quietly and a
										// toast is shown; the hidden file and its list entries
										// stay.
										org.apache.commons.io.IOUtils.closeQuietly(in);
										org.apache.commons.io.IOUtils.closeQuietly(out);
										Toast.makeText(getActivity(), "Not enough memory to restore file", Toast.LENGTH_LONG).show();
									
									}
								}else{
									
									
									AppLockUtils.imageFolderItems.remove(selectedFile);
									selectedItems.remove(selectedFile);
								}
			
							}
							
							}
							
						}
					}
					

				return null;
			}
	
			/**
			 * Refreshes the grid, then switches restoreDialog to the success style and dismisses
			 * it.
			 */
			@Override
			public void onPostExecute(Void result) {
				super.onPostExecute(result);
				folderAdapter.notifyDataSetChanged();
				restoreDialog.setTitleText("File Exported!")
				.setContentText("Your file is Exported!")
				.setConfirmText("OK")
				.setConfirmClickListener(null)
				.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
				restoreDialog.dismiss();
			}
	
			@Override
			protected void onPreExecute() {
				// The confirmation dialog is closed and replaced by a separate progress dialog,
				// which onPostExecute closes.
				dialog.dismiss();
				restoreDialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.PROGRESS_TYPE);
				restoreDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
				restoreDialog.setTitleText("Restoring Images...");
				restoreDialog.setCancelable(false);
				restoreDialog.show();
				super.onPreExecute();
			}
		}
	    
	/**
	 * Asks for a folder name in a full-screen translucent dialog. On confirm, it capitalises the
	 * first character, creates the folder under currentPath and puts it at the top of the grid. An
	 * empty name, or a name that already exists, shows a toast and keeps the dialog open.
	 */
	private void showCreateFolderDialog() {
		final Dialog dialog = new Dialog(DrawerHomeActivity.getAppContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		LayoutInflater inflater = (LayoutInflater) DrawerHomeActivity.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_dialog, null);
		final Button confirmButton = (Button) view.findViewById(R.id.button3);
		final Button cancelButton = (Button) view.findViewById(R.id.button2);
		final EditText folderNameInput =(EditText) view.findViewById(R.id.editText1);
		folderNameInput.setTypeface(typeface);
		
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newFolderName = folderNameInput.getText().toString();
				if(newFolderName.length()<1){
					
					Toast.makeText(getActivity(), "Please enter any name",Toast.LENGTH_LONG).show();
				}
				else{
					
					// Upper-cases only the first character, so "trips" becomes "Trips" and "my
					// pics" becomes "My pics".
					newFolderName = newFolderName.length() > 0 ? Character.toString(newFolderName.charAt(0)).toUpperCase() + newFolderName.substring(1) :newFolderName;
					File newFolder = new File(currentPath + "/" + newFolderName);
					if (!newFolder.exists()) {
						newFolder.mkdirs();
						String name = newFolder.getAbsolutePath();
		    			String folderName = name.substring(name.lastIndexOf("/") + 1, name.length());
						
						// Index 0 matches where listItems would put it on the next load, since
						// folders come first and the new folder is the newest.
						AppLockUtils.imageFolderItems.add(0,new MediaItem(newFolder.getAbsolutePath(), false, folderName, false));
						selectedItems.add(0,new MediaItem(newFolder.getAbsolutePath(), false, folderName, false));
						folderAdapter.notifyDataSetChanged();
						dialog.dismiss();
					} else {
						Toast.makeText(getActivity(), "Error!! Directory already exists.", Toast.LENGTH_LONG).show();
						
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
	 * Turns an EXIF orientation code into a transform matrix and applies it to a new bitmap with
	 * filtering. ORIENTATION_NORMAL, ORIENTATION_UNDEFINED and any unlisted code return the source
	 * unchanged. For example, ROTATE_90 rotates 90 degrees clockwise, so a 4000x3000 bitmap
	 * becomes 3000x4000. The mirrored codes combine a rotation with a horizontal flip; for
	 * instance, FLIP_VERTICAL is a 180-degree rotation followed by a horizontal flip, which gives
	 * a vertical flip. If memory runs out, the method shows a toast and returns null.
	 */
	public Bitmap rotateBitmap(Bitmap source, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return source;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return source;
        }

        try {
            @SuppressWarnings("deprecation")
			Bitmap bmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            return bmp;
        }
        catch(OutOfMemoryError e){
            Toast.makeText(getActivity(), "memory full error" , Toast.LENGTH_LONG).show();
            return null;
        }


    }

	/**
	 * Gets an editor for the default shared preferences before the fragment starts.
	 */
	@Override
	public void onStart() {
		prefsEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		super.onStart();
	}

	/**
	 * Dispatches the bottom-bar and floating-menu buttons by id: btn_delete_file restores,
	 * btn_select_file toggles select-all, btncamera captures a photo, btnGallery opens the picker,
	 * and btn_delete deletes.
	 */
	@Override
	public void onClick(View button) {
		 Intent intent;
		    switch (button.getId()) {
		        
		        case R.id.btn_delete_file:
		        
		      
		        // Restore and delete both need at least one checked item; with none, an error
		        // dialog is shown and no task starts.
		        if (folderAdapter.getCheckedItems().size() > 0) {
					SweetAlertDialog d = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
					.setTitleText("Are you sure?")
					.setContentText("You want to restore this file!")
					.setConfirmText("Yes,Restore it!")
					.setCancelText("No,cancel!")
					.showCancelButton(true)
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(final SweetAlertDialog sweetDialog) {
							new RestoreFilesTask(sweetDialog).execute();
						}
					})
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
						}
					});
					d.show();

				}
				else {
					SweetAlertDialog d = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
							.setTitleText("Oops...")
							.setContentText("Select at least one item!");
					d.show();
				}
				
		            break;
		            
		        case R.id.btn_select_file:
		        	
		        	if(!allSelected){
		        		// The button is disabled until the background check-all or clear finishes
		        		// and onPostExecute swaps its image and refreshes the grid, so repeated
		        		// taps cannot start overlapping toggles.
		        		selectAllButton.setEnabled(false);
		        		 @SuppressWarnings("unchecked")
						 AsyncTask < Void, Void, Void > selectAllTask = new AsyncTask < Void, Void, Void > () {
							    @Override
							    protected Void doInBackground(Void...params) {
							    	allSelected =true;
							    	folderAdapter.checkAll();
							        return null;
							    }

							    @Override
							    public void onPostExecute(final Void result) {
							        super.onPostExecute(result);
							        selectAllButton.setBackgroundResource(R.drawable.btncheck);
							        folderAdapter.notifyDataSetChanged();
							        selectAllButton.setEnabled(true);
							    }

			
							}

							;
							selectAllTask.execute();
		        		
		        	}else{
		        		selectAllButton.setEnabled(false);
		        		 @SuppressWarnings("unchecked")
						AsyncTask < Void, Void, Void > clearSelectionTask = new AsyncTask < Void, Void, Void > () {
							    @Override
							    protected Void doInBackground(Void...params) {
							    	allSelected =false;
							    	folderAdapter.clearSelection();
							        return null;
							    }

			
							    @Override
							    public void onPostExecute(final Void result) {
							        super.onPostExecute(result);
							        folderAdapter.notifyDataSetChanged();
							        selectAllButton.setBackgroundResource(R.drawable.btnuncheck_unpress);
							        selectAllButton.setEnabled(true);
							    }
							}
		        		 ;
							clearSelectionTask.execute();
		              
		        	}
		            
		            

		            break;

		        case R.id.btncamera:

		            // Makes sure the app's external data folder and an empty tmp_image.jpg exist
		            // before the camera writes into them.
		            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		            File tmpImage = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/tmp_image.jpg");
		            // Raised before the camera opens so the timer check does not finish the
		            // activity while the camera app is in front; it is cleared in onResume().
		            cameraPending = true;
		            File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" +getActivity().getPackageName() );
		            if (!dir.exists()) {
		                dir.mkdirs();
		            }

		            if (!tmpImage.exists()) {
		                try {
		                    tmpImage.createNewFile();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }
		            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
		                    ? FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName()+ ".provider", tmpImage)
		                    : Uri.fromFile(tmpImage));
		            startActivityForResult(intent, 9999);

		            break;

		        case R.id.btnGallery:
		            intent = new Intent(getActivity().getApplicationContext(), AlbumSelectActivity.class);
		            // limit on number of images that can be selected
		            intent.putExtra("limit", 3000);
		            // Request code 2000 is the one onActivityResult treats as the gallery picker
		            // result.
		            startActivityForResult(intent, 2000);
		            break;
		        case R.id.btn_delete:
		            if (folderAdapter.getCheckedItems().size() > 0) {
		            	SweetAlertDialog d = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
		                .setTitleText("Are you sure?")
		                .setContentText("Won't be able to recover this image!")
		                .setConfirmText("Yes,Delete it!")
		                .setCancelText("No,cancel!")
		                .showCancelButton(true)
		                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                    @Override
		                    public void onClick(final SweetAlertDialog sweetDialog) {
		                    	new DeleteFilesTask(sweetDialog).execute();
		                    }
		                })
		                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                    @Override
		                    public void onClick(SweetAlertDialog sDialog) {
		                        sDialog.cancel();
		                    }
		                });
		            d.show();

		            }
		            else {
		            	SweetAlertDialog d = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
		                    .setTitleText("Oops...")
		                    .setContentText("Select at least one item!");
		            d.show();
		            }
		            break;


		    }
	}

	/**
	 * Clears the camera flag and reloads the current folder every time the fragment becomes
	 * visible, including on return from the camera, the picker or the preview.
	 */
	@Override
	public void onResume() {
		cameraPending = false;
		new LoadFoldersTask().execute();
		super.onResume();
	}





	/**
	 * When telephony is available, schedules a single check 500 ms after pausing, run on the
	 * Timer's own thread. The activity is finished if a call is ringing, or if the top task
	 * belongs to another package and no camera capture is pending; a ringing call finishes it even
	 * while cameraPending is set. Separately, if the screen is off, the check opens
	 * StartLockActivity and finishes the other screens.
	 */
	@Override
	public void onPause() {
		if(telephonyManager != null){
			final Timer myTimer = new Timer();
			TimerTask myTimerTask = new TimerTask() {
	      	  @Override
	      	  public void run() {
	      			// Cancelling inside run ends the Timer's thread once this single run
	      			// completes.
	      			myTimer.cancel();
	      			// close the locked area on an incoming call or when another app came to the front
	      			if(telephonyManager.getCallState()== TelephonyManager.CALL_STATE_RINGING
	      					|| (!activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().contains(DrawerHomeActivity.getAppPackage())) && !cameraPending){
	      				DrawerHomeActivity.activity.finish();
	      			}
      	        
      	        
      	        
      	        // Starts StartLockActivity, then finishes StartActivity.instance,
      	        // DrawerHomeActivity.activity and the host activity.
      	        if(!powerManager.isScreenOn()){
      	        	Intent i = new Intent(getActivity(),StartLockActivity.class);
      	        	startActivity(i);
      	        	StartActivity.instance.finish();
      	        	DrawerHomeActivity.activity.finish();
      	        	getActivity().finish();
      	        }
	      	  }
	      	};
	      	
	      	myTimer.schedule(myTimerTask, 500);

		}
		super.onPause();
	}



	/**
	 * Requests a garbage collection when the fragment stops, as the click handlers also do after
	 * leaving a folder or opening the preview.
	 */
	@Override
	public void onStop() {
		System.gc();
		super.onStop();
	}




}
