/*
 * Exercises the audio vault reached from the drawer home's Audio tile. Songs to import are real
 * files on the emulated external storage, listed by a test MediaStore provider. Hidden files sit
 * under SecureDatas/Odos in the app's files dir, and ImageDatabase records each one's original
 * path. Helpers open the vault, drive the song picker, hand its result back the way the system
 * would, and open the player. Tests then check the files on disk, the database records and the
 * names in the list. AsyncTasks run inline unless a test queues them, and the main looper is idled
 * after actions so posted work lands before asserts.
 */
package pe.talrolor.applock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import pe.talrolor.applock.Audio.SelectAudioActivity;

/** The audio vault's jobs, from the vault menu's Audio tile; songs lie on external storage and a test MediaStore lists them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioVaultJobsTest {
	/**
	 * Songs to import live here under Music/, and originals are restored back to paths here.
	 */
	final File ext = Environment.getExternalStorageDirectory();
	final File vault = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SecureDatas/Odos");
	/**
	 * Counts inserted MediaStore rows; each insert stores the incremented value, so the first song
	 * gets 1.
	 */
	int added;
	ActivityController<DrawerHomeActivity> home;
	DrawerHomeActivity act;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registers the test provider under the "media" authority, so MediaStore queries reach its
		// database.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		// The shared static selection is cleared so picks from one test never reach the next.
		AppLockUtils.selectedSongPaths.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes a three-byte file under Music/ and adds a matching MediaStore row holding its name,
	 * path and the next counter value.
	 */
	File song(String name) throws Exception {
		File f = new File(ext, "Music/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] {1, 2, 3});
		MediaStoreProvider.db.execSQL("insert into audio values ('me', ?, 1000, ?, ?)", new Object[] {name, f.getPath(), ++added});
		return f;
	}

	/**
	 * Writes a three-byte file inside the vault and records its bare file name against the
	 * original path. "Holiday/a.mp3" is stored under the key "a.mp3".
	 */
	File hidden(String name, File original) throws Exception {
		File f = new File(vault, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] {1, 2, 3});
		ImageDatabase db = new ImageDatabase(RuntimeEnvironment.getApplication());
		db.insertImage(f.getName(), original.getPath(), "audio/* ", "1");
		db.close();
		return f;
	}

	/**
	 * Returns the original path recorded for a vault file name; tests expect null once the file is
	 * restored or deleted.
	 */
	static String recorded(String name) {
		ImageDatabase db = new ImageDatabase(RuntimeEnvironment.getApplication());
		String path = db.getRealPath(name);
		db.close();
		return path;
	}

	/**
	 * Calls the current fragment's ripple-complete callback with the Audio tile instead of tapping
	 * it, then idles so the audio list is loaded.
	 */
	void openAudio() {
		home = Robolectric.buildActivity(DrawerHomeActivity.class).setup();
		act = home.get();
		idle();
		((RippleView.OnRippleCompleteListener) frame()).onComplete((RippleView) act.findViewById(R.id.lay_audio));
		idle();
	}

	android.support.v4.app.Fragment frame() {
		return act.getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	ListView list() {
		return (ListView) act.findViewById(R.id.gridView1);
	}

	List<String> names() {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((AudioItem) adapter.getItem(i)).name);
		return names;
	}

	void longClick(String name) {
		int i = names().indexOf(name);
		// Passes a null row view, with the position also used as the item id.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, i, i);
		idle();
	}

	/** A finger tap on the view's centre, through the window. */
	void tap(View v) {
		// Coordinates are taken in window space because the events enter through the decor view.
		// For example, a 200×50 view at (10, 100) is tapped at (110, 125), with the up event 10 ms
		// after the down event.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		act.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		act.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void confirm() {
		// Always acts on the most recently shown dialog, so calls must follow the order in which
		// confirmations appear.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		idle();
	}

	SelectAudioActivity picker() {
		act.findViewById(R.id.btnaddmusic).performClick();
		ShadowActivity.IntentForResult request = shadowOf(act).peekNextStartedActivityForResult();
		assertEquals(SelectAudioActivity.class.getName(), request.intent.getComponent().getClassName());
		// Only the low 16 bits are compared because the support library packs a fragment index
		// above them when a fragment starts the request; those bits hold the 123 the vault asked
		// with.
		assertEquals(123, request.requestCode & 0xffff);
		SelectAudioActivity picker = Robolectric.buildActivity(SelectAudioActivity.class, request.intent).setup().get();
		idle();
		return picker;
	}

	/** The picker's rows (raw_item_audio roots) in list order. */
	static List<View> rowViews(View v, List<View> out) {
		if (v.getId() == R.id.rlContent)
			out.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				rowViews(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	static List<String> rows(SelectAudioActivity picker) {
		// Idles first so that the filter triggered by the last text change has applied before the
		// rows are read.
		idle();
		List<String> names = new ArrayList<>();
		for (View row : rowViews(picker.findViewById(R.id.rcMusicList), new ArrayList<>()))
			names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		return names;
	}

	static void search(SelectAudioActivity picker, String text, String tap) {
		((EditText) picker.findViewById(R.id.edtMname)).setText(text);
		// Both lists come from the same tree in the same order, so a name's index in one selects
		// its view in the other. A missing name gives -1, and get throws.
		rowViews(picker.findViewById(R.id.rcMusicList), new ArrayList<>()).get(rows(picker).indexOf(tap)).performClick();
	}

	/** Returns the picks to the vault as the system does: the vault pauses, gets the result and resumes. */
	void returnPicks(SelectAudioActivity picker) {
		picker.findViewById(R.id.addmusic).performClick();
		assertTrue(picker.isFinishing());
		// The vault is paused before the result arrives and resumed after it, matching the order
		// in which the system delivers results.
		home.pause();
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		home.resume();
		idle();
	}

	AudioPlayer player(String name) {
		// The first call opens the audio list. Later calls pause and resume the home, so the list
		// reloads before the named row is clicked.
		if (act == null) {
			openAudio();
		} else {
			home.pause().resume();
			idle();
		}
		shadowOf(list()).performItemClick(names().indexOf(name));
		return Robolectric.buildActivity(AudioPlayer.class, shadowOf(act).getNextStartedActivity()).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Folders are listed before files. A new folder typed as "music" is created as "Music".
	 * Opening it shows an empty list, back returns to the vault root, and a second back leaves the
	 * vault for the locker menu.
	 */
	@Test
	public void browseListsFoldersFirstMakesOpensAndLeavesFolders() throws Exception {
		new File(vault, "Zed").mkdirs();
		hidden("a.mp3", new File(ext, "a.mp3"));
		openAudio();
		assertEquals(Arrays.asList("Zed", "a.mp3"), names());
		DrawerHomeActivity.folderIcon.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText("music");
		dialog.findViewById(R.id.button3).performClick();
		assertTrue(new File(vault, "Music").isDirectory());
		assertEquals(Arrays.asList("Music", "Zed", "a.mp3"), names());
		Screens.shot(act, "audio_list");
		shadowOf(list()).performItemClick(0);
		idle();
		assertTrue(names().isEmpty());
		act.onBackPressed();
		idle();
		assertEquals(Arrays.asList("Zed", "Music", "a.mp3"), names());
		act.onBackPressed();
		idle();
		assertTrue(frame() instanceof DataLockerFragment);
	}

	@Test
	public void newFolderIsRefusedWhenItExistsOrHasNoName() {
		openAudio();
		for (String name : new String[] {"music", "music", ""}) {
			DrawerHomeActivity.folderIcon.performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.editText1)).setText(name);
			dialog.findViewById(R.id.button3).performClick();
		}
		assertEquals(Arrays.asList("Music"), names());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Picks made under different search texts all survive, and clearing the search restores every
	 * row. Only the picked songs move into the vault and get a record of their old path; the
	 * unpicked one stays.
	 */
	@Test
	public void hidesTwoSongsPickedWithASearchBetween() throws Exception {
		File rock = song("rock.mp3"), pop = song("pop.mp3"), rap = song("rap.mp3");
		openAudio();
		SelectAudioActivity picker = picker();
		assertEquals(3, rows(picker).size());
		((EditText) picker.findViewById(R.id.edtMname)).setText("r");
		assertEquals(Arrays.asList("rap.mp3", "rock.mp3"), rows(picker));
		picker.findViewById(R.id.btnClear).performClick();
		assertEquals("", text(picker, R.id.edtMname));
		assertEquals(3, rows(picker).size());
		search(picker, "po", "pop.mp3");
		search(picker, "ro", "rock.mp3");
		Screens.shot(picker, "audio_pick");
		returnPicks(picker);
		for (File f : new File[] {pop, rock}) {
			assertFalse(f.exists());
			assertTrue(new File(vault, f.getName()).exists());
			assertEquals(f.getPath(), recorded(f.getName()));
		}
		assertTrue(rap.exists());
		assertEquals(Arrays.asList("rock.mp3", "pop.mp3"), names());
	}

	@Test
	public void songUntickedAfterANewSearchIsNotHidden() throws Exception {
		File rock = song("rock.mp3");
		openAudio();
		SelectAudioActivity picker = picker();
		search(picker, "r", "rock.mp3");
		search(picker, "ro", "rock.mp3");
		returnPicks(picker);
		assertTrue(AppLockUtils.selectedAudios.isEmpty());
		assertTrue(rock.exists());
	}

	@Test
	public void playerShowsTheTitleAndPlaysWithTheTimeMoving() throws Exception {
		File f = hidden("song.mp3", new File(ext, "song.mp3"));
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "My Song");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
		AudioPlayer p = player("song.mp3");
		assertEquals("My Song", text(p, R.id.textView_song_name));
		p.findViewById(R.id.toggleButton_play).performClick();
		assertEquals("02:05", text(p, R.id.textView_end));
		assertEquals("00:00", text(p, R.id.textView_start));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("00:03", text(p, R.id.textView_start));
		assertTrue(((SeekBar) p.findViewById(R.id.seekBar1)).getProgress() > 3000);
		Screens.shot(p, "audio_player");
		p.findViewById(R.id.toggleButton_play).performClick();
		assertEquals("00:00", text(p, R.id.textView_start));
		assertEquals("00:00", text(p, R.id.textView_end));
	}

	@Test
	public void playerSharesACopyRestoresAndDeletes() throws Exception {
		File a = new File(ext, "Music/a.mp3");
		File hiddenA = hidden("Holiday/a.mp3", a), hiddenB = hidden("b.mp3", new File(ext, "Music/b.mp3"));
		openAudio();
		shadowOf(list()).performItemClick(names().indexOf("Holiday"));
		AudioPlayer p = player("a.mp3");
		assertEquals("a.mp3", text(p, R.id.textView_song_name));
		p.findViewById(R.id.btnShare).performClick();
		idle();
		Intent chooser = shadowOf(p).getNextStartedActivity();
		// The copy is expected under a folder named after the app's name string on external
		// storage.
		File copy = new File(ext, p.getString(R.string.app_name) + "/a.mp3");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri shared = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(android.support.v4.content.FileProvider.getUriForFile(p, p.getPackageName() + ".provider", copy), shared);
		try (java.io.InputStream in = p.getContentResolver().openInputStream(shared)) {
			assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
		}
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
		assertTrue(hiddenA.exists());
		p.findViewById(R.id.btnRestore).performClick();
		confirm();
		assertTrue(a.exists() && !hiddenA.exists() && p.isFinishing());
		assertNull(recorded("a.mp3"));
		act.onBackPressed();
		p = player("b.mp3");
		p.findViewById(R.id.btnDelete).performClick();
		confirm();
		assertTrue(!hiddenB.exists() && p.isFinishing());
		assertNull(recorded("b.mp3"));
	}

	@Test
	public void playerSeeksBeforePlayAndIsLeftTwice() throws Exception {
		// Every fake player reacts to calls made in a wrong state the way a real one would, so
		// seeking before play is exercised as it would be on a device.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		File f = hidden("song.mp3", new File(ext, "song.mp3"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
		openAudio();
		shadowOf(list()).performItemClick(0);
		ActivityController<AudioPlayer> screen = Robolectric.buildActivity(AudioPlayer.class, shadowOf(act).getNextStartedActivity()).setup();
		SeekBar bar = (SeekBar) screen.get().findViewById(R.id.seekBar1);
		bar.setProgress(60);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		screen.get().findViewById(R.id.toggleButton_play).performClick();
		assertEquals("02:05", text(screen.get(), R.id.textView_end));
		// Pausing and resuming twice must not close the player.
		screen.pause().resume().pause().resume();
		assertFalse(screen.get().isFinishing());
	}

	@Test
	public void listSelectsRestoresSelectsAllDeletesAndDeletesAFolder() throws Exception {
		File a = new File(ext, "Music/a.mp3"), b = new File(ext, "Music/b.mp3");
		hidden("a.mp3", a);
		hidden("b.mp3", b);
		File c = hidden("c.mp3", new File(ext, "Music/c.mp3"));
		File zed = new File(vault, "Zed");
		zed.mkdirs();
		Files.write(new File(zed, "in.mp3").toPath(), new byte[] {1});
		openAudio();
		longClick("a.mp3");
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_bottom).getVisibility());
		// List children cover only visible rows, so the adapter index is shifted by the first
		// visible position.
		View row = list().getChildAt(names().indexOf("b.mp3") - list().getFirstVisiblePosition());
		tap(row.findViewById(R.id.rl_all));
		act.findViewById(R.id.btn_delete_file).performClick();
		confirm();
		assertTrue(a.exists() && b.exists());
		assertEquals(Arrays.asList("Zed", "c.mp3"), names());
		act.findViewById(R.id.btn_select_file).performClick();
		idle();
		act.findViewById(R.id.btn_delete).performClick();
		confirm();
		assertFalse(c.exists());
		assertEquals(Arrays.asList("Zed"), names());
		longClick("Zed");
		longClick("Zed");
		confirm();
		confirm();
		assertFalse(zed.exists());
		assertTrue(names().isEmpty());
	}

	@Test
	public void pickerSearchesBeforeItsListLoadsAndLeavesNoCursorToRequery() throws Exception {
		song("rock.mp3");
		song("pop.mp3");
		List<Runnable> later = new ArrayList<>();
		// AsyncTasks are queued here instead of run, so the search text is set while the list is
		// still empty.
		ShadowPausedAsyncTask.overrideExecutor(later::add);
		SelectAudioActivity picker = Robolectric.buildActivity(SelectAudioActivity.class).setup().get();
		((EditText) picker.findViewById(R.id.edtMname)).setText("r");
		later.forEach(Runnable::run);
		((EditText) picker.findViewById(R.id.edtMname)).setText("ro");
		assertEquals(Arrays.asList("rock.mp3"), rows(picker));
		// Android requeries an activity's managed cursors when it restarts; closed ones throw.
		assertTrue(shadowOf(picker).getManagedCursors().isEmpty());
	}

	@Test
	public void restoreKeepsInTheLockerWhatHasNoRecord() throws Exception {
		File a = new File(ext, "Music/a.mp3");
		hidden("a.mp3", a);
		File lone = new File(vault, "lone.mp3"), inner = new File(vault, "Zed/in.mp3");
		inner.getParentFile().mkdirs();
		Files.write(lone.toPath(), new byte[] {1});
		Files.write(inner.toPath(), new byte[] {1});
		openAudio();
		longClick("a.mp3");
		for (String name : new String[] {"lone.mp3", "Zed"})
			tap(list().getChildAt(names().indexOf(name) - list().getFirstVisiblePosition()).findViewById(R.id.rl_all));
		act.findViewById(R.id.btn_delete_file).performClick();
		confirm();
		assertTrue(a.exists() && lone.exists() && inner.exists());
	}

	@Test
	public void importSkipsATrackItCannotMove() throws Exception {
		hidden("old.mp3", new File(ext, "Music/old.mp3"));
		File rock = song("rock.mp3"), gone = song("gone.mp3");
		gone.delete();
		openAudio();
		SelectAudioActivity picker = picker();
		search(picker, "", "rock.mp3");
		search(picker, "", "gone.mp3");
		picker.findViewById(R.id.addmusic).performClick();
		home.pause();
		// The result code is forced to RESULT_OK rather than read from the picker.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		ListView l = list();
		// Changes the list's bounds by one pixel while the vault is paused, so it lays out again
		// before it resumes.
		l.layout(0, 0, l.getWidth(), l.getHeight() + 1);
		home.resume();
		idle();
		assertFalse(rock.exists());
		assertNull(recorded("gone.mp3"));
		assertEquals(Arrays.asList("rock.mp3", "old.mp3"), names());
	}
}
