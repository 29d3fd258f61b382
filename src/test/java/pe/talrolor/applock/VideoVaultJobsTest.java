/*
 * Tests the video vault: hiding videos picked from an album or recorded by the camera, and
 * listing, previewing, restoring and deleting them, folders included. Hidden files live in
 * files/SecureDatas/Vdos and ImageDatabase maps each file name to the path it came from. A
 * MediaStoreProvider registered under the authority "media" serves the album and picker queries,
 * and tests add rows to its video table. AsyncTask work runs in place unless onWorker moves it to
 * a joined thread. Results between the activities the tests build are passed by hand with deliver.
 */
package pe.talrolor.applock;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.andexert.library.RippleView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import pe.talrolor.applock.ImageSelect.*;
import pe.talrolor.applock.ImageSelect.model.ImageItem;

/** The video vault's jobs from the vault menu's Videos tile; videos lie on external storage and a test MediaStore lists them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoVaultJobsTest {
	/**
	 * Originals of hidden videos lie here, under Movies unless the test says otherwise.
	 */
	final File ext = Environment.getExternalStorageDirectory();
	final File vault = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SecureDatas/Vdos");
	ActivityController<DrawerHomeActivity> home;
	DrawerHomeActivity act;
	/**
	 * Set by preview, so a test can pause and resume the preview screen.
	 */
	ActivityController<VideoPreviewActivity> shown;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Robolectric routes resolver calls for the authority "media" to this provider.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each file's content is "video " plus its name, so a moved or copied file can be recognised
	 * by its bytes.
	 */
	static File video(File f) throws Exception {
		f.getParentFile().mkdirs();
		return Files.write(f.toPath(), ("video " + f.getName()).getBytes()).toFile();
	}

	File hidden(String name, File original, long time) throws Exception {
		File f = video(new File(vault, name));
		// The modification time set here fixes the grid order: folders come first, then files
		// newest first.
		f.setLastModified(time);
		if (original != null)
			new ImageDatabase(RuntimeEnvironment.getApplication()).insertImage(f.getName(), original.getPath(), "video/* ", "1");
		return f;
	}

	void openVideos() {
		home = Robolectric.buildActivity(DrawerHomeActivity.class).setup();
		act = home.get();
		idle();
		((RippleView.OnRippleCompleteListener) act.getSupportFragmentManager().findFragmentById(R.id.frame))
				.onComplete((RippleView) act.findViewById(R.id.lay_video));
		idle();
	}

	GridView grid() {
		return (GridView) act.findViewById(R.id.gridView1);
	}

	List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid().getAdapter().getCount(); i++)
			names.add(((MediaItem) grid().getAdapter().getItem(i)).name);
		return names;
	}

	void reload() {
		// Pausing and resuming the vault reloads the shown folder, and idle lets the new list
		// show.
		home.pause().resume();
		idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void confirm() {
		// Clicks confirm on the latest dialog and runs what it posts.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		idle();
	}

	/** Runs the next tasks' background work on a worker thread, as a device does. */
	static void onWorker() {
		// execute returns only once the background step has ended on the new thread; its result is
		// still posted to the main looper and needs an idle.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			Thread t = new Thread(r);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
	}

	static void deliver(Activity from, Activity to) {
		// Consumes the next for-result request recorded on to and hands it the result code and
		// data that from set, as the framework does when from finishes.
		ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
		shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void listsFoldersFirstMakesOpensAndLeavesAFolder() throws Exception {
		new File(vault, "Old").mkdirs();
		hidden("holiday01x.mp4", null, 1000);
		openVideos();
		assertEquals(asList("Old", "holiday01x.mp4"), names());
		DrawerHomeActivity.folderIcon.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText("clips");
		dialog.findViewById(R.id.button3).performClick();
		// The name typed as "clips" makes a folder named "Clips", which is listed before the
		// existing folder and before files.
		assertTrue(new File(vault, "Clips").isDirectory());
		assertEquals(asList("Clips", "Old", "holiday01x.mp4"), names());
		idle();
		// A long name is cut short: "holiday01x.mp4" shows as its first nine characters plus "..".
		assertEquals("holiday01..", text(grid().getChildAt(2), R.id.textView1));
		Screens.shot(act, "video_vault");
		// Opening the empty new folder lists nothing; the first Back returns to the three entries
		// and the second to the vault menu.
		shadowOf(grid()).performItemClick(0);
		idle();
		assertTrue(names().isEmpty());
		act.onBackPressed();
		idle();
		assertEquals(3, names().size());
		act.onBackPressed();
		idle();
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof DataLockerFragment);
	}

	@Test
	public void hidesTwoVideosPickedFromAnAlbum() throws Exception {
		File[] files = new File[3];
		for (int i = 0; i < 3; i++) {
			files[i] = video(new File(ext, "Movies/" + "abc".charAt(i) + ".mp4"));
			// Each row puts a file in the Movies album, with date_added 0, 1 and 2.
			MediaStoreProvider.db.execSQL("insert into video (_display_name, _data, bucket_display_name, date_added) values (?, ?, 'Movies', ?)",
					new Object[] {files[i].getName(), files[i].getPath(), i});
		}
		openVideos();
		act.findViewById(R.id.btnGallery).performClick();
		ShadowActivity.IntentForResult request = shadowOf(act).peekNextStartedActivityForResult();
		assertEquals(VideoAlbumSelectActivity.class.getName(), request.intent.getComponent().getClassName());
		// Only the low 16 bits of the request code are compared, since a request from a fragment
		// carries more in the upper bits.
		assertEquals(2000, request.requestCode & 0xffff);
		assertEquals(3000, request.intent.getIntExtra("limit", 0));
		// The limit of 3000 is lowered to 2 so that a third pick hits the cap.
		request.intent.putExtra("limit", 2);
		Activity albums = Robolectric.buildActivity(VideoAlbumSelectActivity.class, request.intent).setup().get();
		idle();
		albums.findViewById(R.id.cell).performClick();
		Activity picker = Robolectric.buildActivity(VideoSelectActivity.class,
				shadowOf(albums).peekNextStartedActivityForResult().intent).setup().get();
		GridView view = (GridView) picker.findViewById(R.id.grid_view_image_select);
		// The picker loads its list off the main thread, so the test waits up to 500 steps of 10
		// ms for all three rows to show.
		for (int i = 0; i < 500 && (view.getAdapter() == null || view.getAdapter().getCount() < 3); i++) {
			Thread.sleep(10);
			idle();
		}
		int b = -1;
		for (int i = 0; i < 3; i++)
			if (!((ImageItem) view.getAdapter().getItem(i)).name.equals("b.mp4"))
				shadowOf(view).performItemClick(i);
			else
				b = i;
		// b is tapped after the other two, so the cap refuses it with a toast.
		shadowOf(view).performItemClick(b);
		assertEquals("You can select up to 2", ShadowToast.getTextOfLatestToast());
		// A new video reloads the list; the grid's list changes on the main thread only.
		File d = video(new File(ext, "Movies/d.mp4"));
		MediaStoreProvider.db.execSQL("insert into video (_display_name, _data, bucket_display_name, date_added) values ('d.mp4', ?, 'Movies', 3)",
				new Object[] {d.getPath()});
		idle();
		picker.getContentResolver().notifyChange(picker.getIntent().getData(), null);
		// Only the observer's call runs here, so the reload's result waits in the queue.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Waits until the reload posts its result to the main looper, while the grid still shows
		// three rows.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		assertEquals(3, view.getAdapter().getCount());
		idle();
		assertEquals(4, view.getAdapter().getCount());
		assertEquals("2 selected", text(picker.getWindow().getDecorView(), R.id.count_img));
		// The picker's result goes to the album screen, which passes it on to the vault; the vault
		// is paused meanwhile and the hiding runs on a worker thread.
		picker.findViewById(R.id.addimage).performClick();
		deliver(picker, albums);
		home.pause();
		onWorker();
		deliver(albums, act);
		home.resume();
		// The grid changes only once the main looper runs the result, so right after resume it is
		// still empty.
		assertTrue(names().isEmpty());
		idle();
		for (File f : new File[] {files[0], files[2]}) {
			assertFalse(f.exists());
			assertTrue(new File(vault, f.getName()).exists());
			assertEquals(f.getPath(), new ImageDatabase(act).getRealPath(f.getName()));
		}
		// The video that was refused stays where it was and is not hidden.
		assertTrue(files[1].exists());
		assertTrue(names().containsAll(asList("a.mp4", "c.mp4")) && names().size() == 2);
	}

	@Test
	public void recordedVideoIsMovedInAndRecorded() throws Exception {
		openVideos();
		act.findViewById(R.id.btncamera).performClick();
		Intent camera = shadowOf(act).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		// The camera writes to a content URI for tmp_video.mp4 under the app's directory on
		// external storage, and the test writes to that file itself.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content://pe.talrolor.applock.provider/external_files/Android/data/pe.talrolor.applock/tmp_video.mp4", out.toString());
		File tmp = new File(ext, "Android/data/pe.talrolor.applock/tmp_video.mp4");
		Files.write(tmp.toPath(), "recorded".getBytes());
		home.pause();
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
		home.resume();
		idle();
		String name = names().get(0);
		// The recording is moved into the vault under a name starting "Video-", and its recorded
		// origin is the public Movies directory.
		assertTrue(name.startsWith("Video-") && names().size() == 1 && !tmp.exists());
		assertEquals("recorded", new String(Files.readAllBytes(new File(vault, name).toPath())));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + name,
				new ImageDatabase(act).getRealPath(name));
	}

	VideoPreviewActivity preview(String name) {
		// Taps the grid entry with that name and builds the preview screen from the intent it
		// started.
		shadowOf(grid()).performItemClick(names().indexOf(name));
		shown = Robolectric.buildActivity(VideoPreviewActivity.class, shadowOf(act).getNextStartedActivity());
		return shown.setup().get();
	}

	@Test
	public void previewPlaysSharesRestoresAndDeletes() throws Exception {
		File original = new File(ext, "Movies/a.mp4");
		hidden("Holiday/a.mp4", original, 2000);
		hidden("b.mp4", new File(ext, "Movies/b.mp4"), 1000);
		openVideos();
		// a.mp4 is hidden inside the Holiday folder, so the folder is opened first.
		shadowOf(grid()).performItemClick(names().indexOf("Holiday"));
		idle();
		VideoPreviewActivity preview = preview("a.mp4");
		View root = preview.getWindow().getDecorView();
		assertEquals("a.mp4", text(root, R.id.txtVideoName));
		VideoView video = (VideoView) preview.findViewById(R.id.videoview);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("a"), new ShadowMediaPlayer.MediaInfo(3725000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("a");
		player.prepare();
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		// The right clock shows the duration: 3,725,000 ms is 1 h 2 min 5 s, shown as "01:02:05".
		assertEquals("01:02:05", text(root, R.id.tvRightSeek));
		preview.findViewById(R.id.btnPlay).performClick();
		assertTrue(video.isPlaying());
		for (int at : new int[] {3000, 64000}) {
			video.seekTo(at);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Within 100 ms the left clock shows the new position; 64,000 ms shows as "00:01:04".
			assertEquals(VideoPreviewActivity.formatTime(at, true), text(root, R.id.tvLeftSeek));
		}
		assertEquals("00:01:04", text(root, R.id.tvLeftSeek));
		Screens.shot(preview, "video_preview");
		// The end rewinds and stops the clock.
		shadowOf(video).getOnCompletionListener().onCompletion(player);
		assertFalse(video.isPlaying());
		video.seekTo(7000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// After completion a later seek no longer moves the clock, which stays at zero.
		assertEquals("00:00:00", text(root, R.id.tvLeftSeek));

		preview.findViewById(R.id.btnShare).performClick();
		idle();
		// Sharing copies the video under a folder named after the app on external storage and
		// shares that copy; pausing and resuming the preview deletes it.
		File copy = new File(ext, preview.getString(R.string.app_name) + "/a.mp4");
		assertEquals("video a.mp4", new String(Files.readAllBytes(copy.toPath())));
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("video a.mp4", new String(preview.getContentResolver().openInputStream(stream).readAllBytes()));
		shown.pause().resume();
		assertFalse(copy.exists());

		preview.findViewById(R.id.btnRestore).performClick();
		confirm();
		// Restore moves the file back to its original path, forgets its record and closes the
		// preview.
		assertTrue(original.exists() && !new File(vault, "Holiday/a.mp4").exists() && preview.isFinishing());
		assertNull(new ImageDatabase(act).getRealPath("a.mp4"));

		reload();
		act.onBackPressed();
		idle();
		preview = preview("b.mp4");
		// Back while playing stops the clock.
		video = (VideoView) preview.findViewById(R.id.videoview);
		String clock = text(preview.getWindow().getDecorView(), R.id.tvLeftSeek);
		preview.findViewById(R.id.btnPlay).performClick();
		// After Play and then Back, a later seek leaves the clock unchanged.
		preview.findViewById(R.id.btnBack).performClick();
		video.seekTo(5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(clock, text(preview.getWindow().getDecorView(), R.id.tvLeftSeek));
		preview = preview("b.mp4");
		// Delete removes the hidden file and its record; after a reload only the Holiday folder is
		// left.
		preview.findViewById(R.id.btnDelete).performClick();
		confirm();
		assertTrue(!new File(vault, "b.mp4").exists() && preview.isFinishing());
		assertNull(new ImageDatabase(act).getRealPath("b.mp4"));
		reload();
		assertEquals(asList("Holiday"), names());
	}

	@Test
	public void selectsRestoresSelectsAllDeletesAndDeletesAFolder() throws Exception {
		File a = new File(ext, "Movies/a.mp4"), b = new File(ext, "Movies/b.mp4");
		hidden("a.mp4", a, 4000);
		File hiddenB = hidden("b.mp4", b, 3000);
		File lost = hidden("lost.mp4", null, 2000);
		File c = hidden("c.mp4", new File(ext, "Movies/c.mp4"), 1000);
		File zed = new File(vault, "Zed");
		File in = video(new File(zed, "in.mp4"));
		// A new b.mp4 at b's original path takes the place that hidden b.mp4 would be restored to.
		video(b);
		openVideos();
		// Positions are Zed 0, a 1, b 2, lost 3 and c 4; a long press on a selects it and shows
		// the bottom bar.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), null, 1, 1);
		idle();
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_bottom).getVisibility());
		for (int i : new int[] {0, 2, 3})
			grid().getChildAt(i).findViewById(R.id.toggleButton1).performClick();
		// This button's confirmed action moves the selected files back to their recorded places
		// rather than deleting them.
		act.findViewById(R.id.btn_delete_file).performClick();
		confirm();
		// A file without a recorded place is dropped, one in a folder stays, and one whose place is taken stays hidden.
		assertTrue(a.exists() && !lost.exists() && in.exists() && hiddenB.exists());
		assertNull(new ImageDatabase(act).getRealPath("a.mp4"));
		assertEquals(b.getPath(), new ImageDatabase(act).getRealPath("b.mp4"));
		reload();
		assertEquals(asList("Zed", "b.mp4", "c.mp4"), names());
		// Selecting all and deleting runs on a worker thread; the grid is unchanged until idle
		// runs the result on the main thread.
		act.findViewById(R.id.btn_select_file).performClick();
		idle();
		act.findViewById(R.id.btn_delete).performClick();
		onWorker();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		assertEquals(asList("Zed", "b.mp4", "c.mp4"), names());
		idle();
		// Both remaining files are deleted and their records removed, and only the folder Zed
		// stays listed.
		assertFalse(c.exists() || hiddenB.exists());
		assertNull(new ImageDatabase(act).getRealPath("c.mp4"));
		assertEquals(asList("Zed"), names());
		act.onBackPressed();
		idle();
		// After Back, a long press on the folder at position 0 asks twice and then deletes it
		// along with its contents.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), null, 0, 0);
		confirm();
		confirm();
		assertFalse(zed.exists());
		assertTrue(names().isEmpty());
	}
}
