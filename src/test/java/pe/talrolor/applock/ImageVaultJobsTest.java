/*
 * Drives the image vault end to end on Robolectric. Tests either write JPEGs under external
 * storage and register them in the MediaStoreProvider tables, or plant files straight in the app's
 * vault folder. They then open the Images screen from the home activity and work its grid,
 * dialogs, album picker and preview. The helpers share the `act` field and the controller fields,
 * so openImages must run before grid(), names(), frame() or longClick(). Started screens are built
 * by hand and their results passed back through deliver or receiveResult. Assertions check where
 * files ended up and what ImageDatabase recorded as each file's original path.
 */
package pe.talrolor.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pe.talrolor.applock.ImageSelect.AlbumSelectActivity;
import pe.talrolor.applock.ImageSelect.ImagePreviewActivity;
import pe.talrolor.applock.ImageSelect.VideoSelectActivity;
import pe.talrolor.applock.ImageSelect.model.ImageItem;

/** The image vault's jobs from the vault menu's Images tile; photos lie on external storage and a test MediaStore lists them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageVaultJobsTest {
	/**
	 * Root under which photo() puts album files, at DCIM/<album>/<name>.
	 */
	final File ext = Environment.getExternalStorageDirectory();
	/**
	 * The app-private folder the grid lists; hidden() writes here directly, and hiding a picked
	 * photo moves it here.
	 */
	final File vault = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SecureDatas/Imgs");
	/**
	 * Incremented once per photo(), giving each photo its own color and a date_added of 1, 2, 3
	 * and so on, so insertion order matches date order.
	 */
	int added;
	/**
	 * Controllers are kept as fields so tests can pause, stop and destroy each screen in the order
	 * the result hand-off needs.
	 */
	ActivityController<DrawerHomeActivity> home;
	ActivityController<? extends Activity> picker, albumList;
	DrawerHomeActivity act;

	@Before
	public void setUp() {
		// Makes every AsyncTask body run on the calling thread, so idling the main looper is
		// enough to finish that work.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registers the provider under the "media" authority that MediaStore Uris use, so the
		// app's media queries reach the test tables; this also rebuilds the static database for
		// each test.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		// Granted by default; the permission test denies it itself.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The picker's loader and the thumbnails run on their own threads. */
	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
		// results posted back from other threads get handled; the assertion after the loop fails
		// the test on a timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Writes a 60×40 solid-color JPEG at quality 90; the camera test checks for that width of 60.
	 */
	static File jpeg(File f, int color) throws Exception {
		// The album folder or vault folder may not exist yet.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	File photo(String table, String album, String name) throws Exception {
		// The red channel grows by 40 per photo (40, 80, 120…), so each photo gets a different
		// image.
		File f = jpeg(new File(ext, "DCIM/" + album + "/" + name), Color.rgb(40 * ++added, 120, 200));
		// The columns match the tables that MediaStoreProvider creates; `table` picks "images" or
		// "video", so a video row never shows among the image albums.
		MediaStoreProvider.db.execSQL("insert into " + table + " (_display_name, _data, bucket_display_name, date_added) values (?, ?, ?, ?)",
				new Object[] {name, f.getPath(), album, added});
		return f;
	}

	/**
	 * Plants a file already hidden in the vault; the test expects the grid to list folders first
	 * and then files newest first, so `time` fixes each file's position.
	 */
	File hidden(String name, File original, long time) throws Exception {
		File f = jpeg(new File(vault, name), Color.RED);
		f.setLastModified(time);
		// Only a file with an original gets an ImageDatabase record mapping its name to that path;
		// a null original leaves the file without one, as lost.jpg and the name-clash test need.
		if (original != null)
			new ImageDatabase(RuntimeEnvironment.getApplication()).insertImage(name, original.getPath(), "image/* ", "1");
		return f;
	}

	void openImages() {
		// setup() runs create, start and resume on the home activity.
		home = Robolectric.buildActivity(DrawerHomeActivity.class).setup();
		act = home.get();
		idle();
		((RippleView.OnRippleCompleteListener) frame()).onComplete((RippleView) act.findViewById(R.id.lay_images));
		idle();
	}

	android.support.v4.app.Fragment frame() {
		return act.getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	GridView grid() {
		return (GridView) act.findViewById(R.id.gridView1);
	}

	/**
	 * Reads names from the adapter rather than from child views, so rows that were never laid out
	 * still count.
	 */
	List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid().getAdapter().getCount(); i++)
			names.add(((MediaItem) grid().getAdapter().getItem(i)).name);
		return names;
	}

	void longClick(int i) {
		// Passes the grid as parent, no view, and `i` as both position and id.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), null, i, i);
		idle();
	}

	static void confirm() {
		// Clicks confirm on the newest dialog; calling it twice in a row relies on the first
		// confirm opening a second dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		idle();
	}

	/** Hands a finished screen's result back, as the system does. */
	static void deliver(Activity from, Activity to) {
		// getNextStartedActivityForResult removes the request from `to`'s queue, so the next call
		// sees the following request; `from`'s result code and intent are then replayed into `to`.
		ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
		shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	<T extends Activity> T albums(Class<T> type, int limit) {
		// The "limit" extra caps how many items the picker hands back;
		// pickerRefusesPicksBeyondTheLimit passes 1.
		albumList = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("limit", limit)).setup();
		return type.cast(albumList.get());
	}

	/**
	 * Depth-first walk that collects views whose id is R.id.cell without descending into them, so
	 * rows come out in layout order.
	 */
	static List<View> cells(View v, List<View> out) {
		if (v.getId() == R.id.cell)
			out.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				cells(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	static List<View> cells(Activity a) {
		return cells(a.getWindow().getDecorView(), new ArrayList<>());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the album row, opens its grid and picks the named files there. */
	VideoSelectActivity pick(Activity albums, int row, String... names) throws Exception {
		// `row` counts album rows in layout order.
		cells(albums).get(row).performClick();
		// The album screen starts the grid for a result; peek leaves that request queued so
		// deliver can take it afterwards.
		picker = Robolectric.buildActivity(VideoSelectActivity.class, shadowOf(albums).peekNextStartedActivityForResult().intent).setup();
		VideoSelectActivity grid = (VideoSelectActivity) picker.get();
		GridView view = (GridView) grid.findViewById(R.id.grid_view_image_select);
		// The adapter is set only when the loader finishes on its own thread.
		waitFor(() -> view.getAdapter() != null);
		// Clicks every item whose name matches; a name with no match is skipped without error.
		for (String name : names)
			for (int i = 0; i < view.getAdapter().getCount(); i++)
				if (((ImageItem) view.getAdapter().getItem(i)).name.equals(name))
					shadowOf(view).performItemClick(i);
		idle();
		return grid;
	}

	@Test
	public void browseListsFoldersFirstMakesOpensAndLeavesFolders() throws Exception {
		new File(vault, "Zed").mkdirs();
		hidden("a.jpg", new File(ext, "a.jpg"), 1000);
		openImages();
		assertEquals(Arrays.asList("Zed", "a.jpg"), names());
		ThumbnailGridAdapter adapter = (ThumbnailGridAdapter) grid().getAdapter();
		// Passing the folder row's view as convertView checks that a recycled folder cell gets an
		// enabled toggle when it is reused for an image.
		assertTrue(adapter.getView(1, adapter.getView(0, null, grid()), grid()).findViewById(R.id.toggleButton1).isEnabled());
		DrawerHomeActivity.folderIcon.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText("trip");
		dialog.findViewById(R.id.button3).performClick();
		assertTrue(new File(vault, "Trip").isDirectory());
		// The new folder sorts before Zed, and both come ahead of the file.
		assertEquals(Arrays.asList("Trip", "Zed", "a.jpg"), names());
		// Waits until a.jpg's thumbnail, the third child, has loaded before the screenshot.
		waitFor(() -> grid().getChildCount() == 3 && ((ImageView) grid().getChildAt(2).findViewById(R.id.imageButton1)).getDrawable() != null);
		Screens.shot(act, "image_vault");
		// Tapping the folder opens it; it is empty, so the grid lists nothing.
		shadowOf(grid()).performItemClick(0);
		idle();
		assertTrue(names().isEmpty());
		// The first back press leaves the folder, and the second leaves the Images screen for the
		// vault menu.
		act.onBackPressed();
		idle();
		assertEquals(3, names().size());
		act.onBackPressed();
		idle();
		assertTrue(frame() instanceof DataLockerFragment);
	}

	@Test
	public void hidesTwoImagesPickedFromAnAlbum() throws Exception {
		File a = photo("images", "Trip", "a.jpg"), b = photo("images", "Trip", "b.jpg"), c = photo("images", "Trip", "c.jpg");
		photo("images", "Camera", "d.jpg");
		// Goes in the video table, so the Movies album must not appear in the image album list.
		photo("video", "Movies", "m.mp4");
		openImages();
		act.findViewById(R.id.btnGallery).performClick();
		ShadowActivity.IntentForResult request = shadowOf(act).peekNextStartedActivityForResult();
		// A request started from a support fragment carries the fragment's index in the upper 16
		// bits; the low 16 bits hold the fragment's own code, 2000.
		assertEquals(2000, request.requestCode & 0xffff);
		assertEquals(3000, request.intent.getIntExtra("limit", 0));
		albumList = Robolectric.buildActivity(AlbumSelectActivity.class, request.intent).setup();
		Activity albums = albumList.get();
		List<View> rows = cells(albums);
		assertEquals(2, rows.size());
		assertEquals("Camera", text(rows.get(0), R.id.text_view_album_name));
		assertEquals("Trip", text(rows.get(1), R.id.text_view_album_name));
		// Trip holds three photos: a, b and c.
		assertEquals("3", text(rows.get(1), R.id.list_gallery_album_tv_count));
		Screens.shot(albums, "album_select");
		VideoSelectActivity grid = pick(albums, 1, "a.jpg", "c.jpg");
		Screens.shot(grid, "image_select");
		grid.findViewById(R.id.addimage).performClick();
		// The grid's result goes to the album list first, which then finishes and forwards the
		// picks.
		deliver(grid, albums);
		picker.pause().stop().destroy();
		assertTrue(albums.isFinishing());
		// Home is paused while the album result is delivered and resumed afterwards, as the system
		// would do, so onActivityResult runs before the resume.
		home.pause();
		albumList.pause().stop().destroy();
		deliver(albums, act);
		home.resume();
		idle();
		// Each picked photo is gone from its album, sits in the vault, and has its old path
		// recorded for restoring.
		for (File f : new File[] {a, c}) {
			assertFalse(f.exists());
			assertTrue(new File(vault, f.getName()).exists());
			assertEquals(f.getPath(), new ImageDatabase(act).getRealPath(f.getName()));
		}
		// The unpicked photo stays where it was.
		assertTrue(b.exists());
		assertTrue(names().size() == 2 && names().containsAll(Arrays.asList("a.jpg", "c.jpg")));
	}

	@Test
	public void aPickWhoseNameIsTakenStaysOut() throws Exception {
		// A vault file already holds the name, with no record.
		hidden("a.jpg", null, 1000);
		File a = jpeg(new File(ext, "DCIM/a.jpg"), Color.BLUE);
		openImages();
		ArrayList<ImageItem> picked = new ArrayList<>(Arrays.asList(new ImageItem(1, "a.jpg", a.getPath(), true)));
		// Feeds a pick result straight to the fragment with its own code 2000, skipping the
		// picker.
		frame().onActivityResult(2000, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));
		idle();
		// The clash leaves the vault as it was, the outside file in place, and no record under
		// that name.
		assertEquals(Arrays.asList("a.jpg"), names());
		assertTrue(a.exists());
		assertNull(new ImageDatabase(act).getRealPath("a.jpg"));
	}

	@Test
	public void pickerRefusesPicksBeyondTheLimit() throws Exception {
		photo("images", "Trip", "a.jpg");
		photo("images", "Trip", "b.jpg");
		// A limit of 1 with two picks: the picker keeps only one.
		VideoSelectActivity grid = pick(albums(AlbumSelectActivity.class, 1), 0, "a.jpg", "b.jpg");
		grid.findViewById(R.id.addimage).performClick();
		assertEquals(1, shadowOf(grid).getResultIntent().getParcelableArrayListExtra("images").size());
	}

	@Test
	public void albumsWaitForTheStoragePermission() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		photo("images", "Trip", "a.jpg");
		AlbumSelectActivity albums = albums(AlbumSelectActivity.class, 3000);
		// Without the permission the album screen lists no albums.
		assertTrue(cells(albums).isEmpty());
		// Grant result 0 is PackageManager.PERMISSION_GRANTED; request code 1000 is the one the
		// screen answers to, and the single Trip album appears.
		albums.onRequestPermissionsResult(1000, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
		assertEquals(1, cells(albums).size());
	}

	@Test
	public void cameraPhotoIsMovedInAndRecorded() throws Exception {
		openImages();
		act.findViewById(R.id.btncamera).performClick();
		Intent camera = shadowOf(act).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera app would write its photo to EXTRA_OUTPUT; the test writes the photo bytes to
		// that Uri itself.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream o = act.getContentResolver().openOutputStream(out)) {
			o.write(Files.readAllBytes(jpeg(new File(ext, "shot.jpg"), Color.GREEN).toPath()));
		}
		// Pausing around receiveResult follows the system's order, with the result arriving before
		// the resume.
		home.pause();
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
		home.resume();
		idle();
		String name = names().get(0);
		// Only one item is listed, and its name begins with "Image-".
		assertTrue(names().size() == 1 && name.startsWith("Image-"));
		// A width of 60 shows the vault file is the photo written above.
		assertEquals(60, BitmapFactory.decodeFile(new File(vault, name).getPath()).getWidth());
		// The record points into the public DCIM/Camera folder, so restoring the photo sends it
		// there.
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + name,
				new ImageDatabase(act).getRealPath(name));
		// Removes the first camera request from the queue so the next
		// getNextStartedActivityForResult returns the second.
		shadowOf(act).getNextStartedActivityForResult();
		act.findViewById(R.id.btncamera).performClick();
		// With the temporary capture file deleted, the second result has no photo to move and the
		// screen answers with an error toast.
		new File(ext, "Android/data/" + act.getPackageName() + "/tmp_image.jpg").delete();
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("Error ..plz try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOpensThePreviewOnThatImage() throws Exception {
		new File(vault, "Zed").mkdirs();
		hidden("x.jpg", null, 3000);
		hidden("y.jpg", null, 2000);
		openImages();
		// The folder comes first and x.jpg (newer) before y.jpg, so the index is looked up by name
		// rather than assumed.
		shadowOf(grid()).performItemClick(names().indexOf("y.jpg"));
		ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
		// The pager holds only the two images, not the folder.
		assertEquals(2, pager.getAdapter().getCount());
		// AppLockUtils.previewImages backs the pager, so the current page's path shows which image
		// opened.
		assertEquals(new File(vault, "y.jpg").getPath(), AppLockUtils.previewImages.get(pager.getCurrentItem()).path);
		// Waits for the page image, loaded on another thread, before the screenshot.
		waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable() != null);
		Screens.shot(preview, "image_preview");
		preview.findViewById(R.id.btnBack).performClick();
		assertTrue(preview.isFinishing());
	}

	@Test
	public void selectsRestoresSelectsAllDeletesAndDeletesAFolder() throws Exception {
		File a = new File(ext, "DCIM/a.jpg"), b = new File(ext, "DCIM/b.jpg");
		// With times 4000, 3000, 2000 and 1000 the grid reads Zed, a, b, lost, c.
		hidden("a.jpg", a, 4000);
		hidden("b.jpg", b, 3000);
		File lost = hidden("lost.jpg", null, 2000);
		File c = hidden("c.jpg", new File(ext, "DCIM/c.jpg"), 1000);
		File zed = new File(vault, "Zed");
		jpeg(new File(zed, "in.jpg"), Color.BLUE);
		openImages();
		// A long-click on a.jpg shows the bottom action bar and selects it; b.jpg and lost.jpg are
		// then toggled in as well.
		longClick(1);
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_bottom).getVisibility());
		grid().getChildAt(2).findViewById(R.id.toggleButton1).performClick();
		grid().getChildAt(3).findViewById(R.id.toggleButton1).performClick();
		act.findViewById(R.id.btn_delete_file).performClick();
		confirm();
		// Files with a record went back to their original paths and lost.jpg, which had no record,
		// is gone; a.jpg's record is removed too.
		assertTrue(a.exists() && b.exists() && !lost.exists());
		assertNull(new ImageDatabase(act).getRealPath("a.jpg"));
		List<Cursor> opened = new ArrayList<>();
		ImageDatabase lookup = new ImageDatabase(act);
		// The cursor factory keeps every cursor that ImageDatabase opens, so the test can check
		// that getRealPath closes its cursor.
		lookup.setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory((d, driver, table, query) -> {
			opened.add(new SQLiteCursor(driver, table, query));
			return opened.get(0);
		}).build());
		assertEquals(new File(ext, "DCIM/c.jpg").getPath(), lookup.getRealPath("c.jpg"));
		assertTrue(opened.get(0).isClosed());
		// Pausing and resuming reloads the grid from disk.
		home.pause().resume();
		idle();
		assertEquals(Arrays.asList("Zed", "c.jpg"), names());
		// Select-all takes in c.jpg, and btn_delete then removes the file and its record for good.
		act.findViewById(R.id.btn_select_file).performClick();
		idle();
		act.findViewById(R.id.btn_delete).performClick();
		confirm();
		assertFalse(c.exists());
		assertNull(new ImageDatabase(act).getRealPath("c.jpg"));
		assertEquals(Arrays.asList("Zed"), names());
		((ThumbnailGridAdapter) grid().getAdapter()).select(0);
		act.findViewById(R.id.btn_delete_file).performClick();
		confirm();
		assertTrue(new File(zed, "in.jpg").exists());
		act.onBackPressed();
		// A long-click on the folder leads through two confirmations, after which Zed and its file
		// are gone.
		longClick(0);
		confirm();
		confirm();
		assertFalse(zed.exists());
		assertTrue(names().isEmpty());
	}
}
