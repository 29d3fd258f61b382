/*
 * Drives the data vault through its real screens: the menu's tiles and the notes list. AsyncTask
 * work runs in place (see runTasksInPlace), and idle advances the main looper's clock so delayed
 * posts run too. The home field holds the vault's controller; adding or opening a note pauses it
 * while the note screen is built, and saving finishes the note and resumes home so the list
 * reloads. Tiles are tapped with real touch events and then drawn repeatedly, because their
 * listener fires only after the ripple has been drawn out.
 */
package pe.talrolor.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dalraria.StartActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The data vault's jobs: the menu's tiles and the notes list, run from the real screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultNotesJobsTest {
	private ActivityController<DrawerHomeActivity> home;

	@Before
	public void runTasksInPlace() {
		// Runs each AsyncTask's background step at once on the calling thread, so only its posts
		// to the main looper wait for idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void start(Intent intent) {
		// The controller is kept so tests can pause and resume the vault around note screens.
		home = Robolectric.buildActivity(DrawerHomeActivity.class, intent).setup();
		idle();
	}

	@Test
	public void dataHideOpensTheMenu_tilesOpenTheirFolders_backReturns() throws Exception {
		// With these five permissions granted, the Data Hide button opens the vault directly
		// instead of asking for them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.GET_ACCOUNTS);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.btnDataHide).performClick();
		start(shadowOf(start).getNextStartedActivity());
		assertEquals("Data Locker", title());
		// folderIcon is static, so it shows the icon of the vault built last; it is hidden on the
		// menu and shown inside each folder screen.
		assertEquals(View.GONE, DrawerHomeActivity.folderIcon.getVisibility());
		Screens.shot(home.get(), "vault_menu");
		// The four arrays are parallel: tile i creates directory dirs[i] under files/SecureDatas
		// and shows fragment screens[i] titled titles[i].
		int[] tiles = {R.id.lay_images, R.id.lay_video, R.id.lay_notes, R.id.lay_audio};
		String[] dirs = {"Imgs", "Vdos", "Nots", "Odos"};
		String[] titles = {"Images", "Videos", "Notes", "Musics"};
		Class<?>[] screens = {ImageFolderFragment.class, VideoFolderFragment.class, NotesFragment.class, FileBrowserFragment.class};
		for (int i = 0; i < tiles.length; i++) {
			tapTile(tiles[i]);
			assertTrue(new File(home.get().getFilesDir(), "SecureDatas/" + dirs[i]).isDirectory());
			assertEquals(screens[i], shown().getClass());
			assertEquals(titles[i], title());
			assertEquals(View.VISIBLE, DrawerHomeActivity.folderIcon.getVisibility());
			// In a folder screen Back goes back to the menu and leaves the vault open.
			home.get().onBackPressed();
			idle();
			assertEquals(DataLockerFragment.class, shown().getClass());
			assertEquals("Data Locker", title());
			assertFalse(home.get().isFinishing());
		}
		// On the menu no listener is left, so Back closes the vault.
		home.get().onBackPressed();
		assertTrue(home.get().isFinishing());
	}

	@Test
	public void addedNoteIsListedWithItsDate_blankAndDuplicateAreNot() throws Exception {
		ListView list = openNotes();
		ViewNoteActivity note = addNote("buy milk");
		Screens.shot(note, "view_note");
		assertEquals("Note Saved Successfully!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("buy milk", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		// The date must match three letters, a day, a comma, hh:mm and two letters, as in "Jan
		// 5,09:30 AM".
		assertTrue(((TextView) row.findViewById(R.id.textView2)).getText().toString().matches("\\w{3} \\d+,\\d\\d:\\d\\d \\w\\w"));
		Screens.shot(home.get(), "notes_list");

		// A note of only spaces adds no row; a second "buy milk" is refused with a toast and also
		// stays out of the database.
		addNote("   ");
		assertEquals(1, list.getAdapter().getCount());
		addNote("buy milk");
		assertEquals("Error saving note. Duplicate Entry not allowed with same note", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new NotesDatabase(home.get(), "SecureDatas").getAllNotes().size());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void tappedNoteOpensForEditAndSaveUpdatesIt() {
		ListView list = openNotes();
		addNote("call mum");
		addNote("pay rent");
		// Position 1 is the second note added, since the list and getAllNotes both keep the order
		// the notes were added.
		ViewNoteActivity note = tapNote(list, 1);
		assertEquals("pay rent", ((EditText) note.findViewById(R.id.textView_note)).getText().toString());
		save(note, "rent paid");
		assertEquals("Note was updated.", ShadowToast.getTextOfLatestToast());
		ArrayList<Note> stored = new NotesDatabase(home.get(), "SecureDatas").getAllNotes();
		assertEquals("rent paid", stored.get(1).title);
		assertEquals("rent paid", ((TextView) row(list, 1).findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void editToAnotherNotesTextIsRefused() {
		ListView list = openNotes();
		addNote("call mum");
		addNote("pay rent");
		// Changing a note to another note's exact text is refused, and the stored text stays as it
		// was.
		save(tapNote(list, 1), "call mum");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error updating note."));
		ArrayList<Note> stored = new NotesDatabase(home.get(), "SecureDatas").getAllNotes();
		assertEquals("pay rent", stored.get(1).title);
	}

	@Test
	public void deleteAsksThenRemoves_andTapsActOnTheRowsShown() {
		ListView list = openNotes();
		addNote("first");
		addNote("second");
		// Delete asks first: both notes are still stored while the dialog is shown.
		row(list, 0).findViewById(R.id.btn_delete).performClick();
		SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure?", ask.getTitleText());
		assertEquals(2, new NotesDatabase(home.get(), "SecureDatas").getAllNotes().size());
		ask.findViewById(R.id.confirm_button).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, new NotesDatabase(home.get(), "SecureDatas").getAllNotes().size());
		// After the removal, row 0 opens the remaining note, so taps follow the refreshed list.
		ViewNoteActivity note = tapNote(list, 0);
		assertEquals("second", ((EditText) note.findViewById(R.id.textView_note)).getText().toString());
	}

	private ListView openNotes() {
		// Each test opens a fresh vault from a plain intent and goes straight to the notes tile.
		start(new Intent(RuntimeEnvironment.getApplication(), DrawerHomeActivity.class));
		tapTile(R.id.lay_notes);
		return (ListView) home.get().findViewById(R.id.listView1);
	}

	/** Taps the add icon, types the text and saves; home pauses meanwhile and resumes after. */
	private ViewNoteActivity addNote(String text) {
		// In the notes screen the shared folder icon starts the note screen for a new note, marked
		// by the "new" extra.
		DrawerHomeActivity.folderIcon.performClick();
		ViewNoteActivity note = startedNote();
		assertTrue(note.getIntent().getBooleanExtra("new", false));
		save(note, text);
		return note;
	}

	private ViewNoteActivity tapNote(ListView list, int position) {
		// Passes the position as the row id too.
		list.performItemClick(row(list, position), position, position);
		return startedNote();
	}

	/**
	 * The vault is paused before the note screen is built, as when one activity covers another.
	 */
	private ViewNoteActivity startedNote() {
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(ViewNoteActivity.class.getName(), intent.getComponent().getClassName());
		home.pause();
		return Robolectric.buildActivity(ViewNoteActivity.class, intent).setup().get();
	}

	private void save(ViewNoteActivity note, String text) {
		((EditText) note.findViewById(R.id.textView_note)).setText(text);
		note.findViewById(R.id.btn_save).performClick();
		// Every save these tests make finishes the note screen, even when the text is blank or
		// refused.
		assertTrue(note.isFinishing());
		// Resuming the vault reloads the notes, and idle lets the reloaded list show.
		home.resume();
		idle();
	}

	private View row(ListView list, int position) {
		// getChildAt counts from the first row on screen, so a position that is scrolled off
		// returns null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger tap on a RippleView tile; its listener fires once the ripple has been drawn out. */
	private void tapTile(int id) {
		View tile = home.get().findViewById(id);
		long t = SystemClock.uptimeMillis();
		// Down and up at (10, 10) 20 ms apart make one tap.
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
		// The bitmap takes the tile's size, so the tile must have been laid out with a non-zero
		// size.
		Canvas canvas = new Canvas(Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888));
		// Each draw advances the ripple; 200 passes are enough for these tests to reach the end,
		// which fires the listener.
		for (int i = 0; i < 200; i++) {
			tile.draw(canvas);
		}
		idle();
	}

	private Fragment shown() {
		return home.get().getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	private String title() {
		return ((TextView) home.get().findViewById(R.id.toolbar_title)).getText().toString();
	}

	private static void idle() {
		// Twenty steps of 50 ms move the main looper's clock forward 1000 ms, running the posts
		// that fall due on the way.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
