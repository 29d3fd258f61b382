/*
 * Tests the unlock flows from the app's start under Robolectric: the first-run PIN and security
 * question, unlocking, the forgotten-PIN and pattern paths, the home screen's buttons and popup,
 * and the rate prompt. Tests never rely on the real activity stack; they read the intent each step
 * started and build the next activity themselves with that intent. Preferences keep what is stored
 * (PIN, question, answer and flags), and each test starts with empty ones because Robolectric
 * gives every test a fresh application. Each started intent can be read only once, so helpers must
 * be called in the order the screens open.
 */
package pe.talrolor.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.admin.MyAdmin;
import com.dalraria.StartActivity;
import com.dalraria.StartLockActivity;
import com.haibison.android.lockpattern.LockPatternActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import pe.talrolor.applock.service.AppLockActivity;
import pe.talrolor.applock.service.ApplistActivity;
import pe.talrolor.applock.service.LockActivity;
import pe.talrolor.applock.service.LockedAppsStore;
import pe.talrolor.applock.service.MyAppLockService;

/** Unlock jobs from the app's start: first-run PIN, unlock, forgot PIN, home, rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class UnlockJobsTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default preferences hold the app's keys these tests read or seed, such as "password",
	 * "question", "answer", "vb", "patternLock", "startApplock" and "protected".
	 */
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Removes and returns the most recently started activity intent recorded for the application,
	 * or null when none is left, so each intent is seen once.
	 */
	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Fails with a NullPointerException when nothing was started.
	 */
	String nextClass() {
		return next().getComponent().getClassName();
	}

	/** Builds the activity started last, checking it is a {@code cls}. */
	<T extends Activity> ActivityController<T> started(Class<T> cls) {
		Intent intent = next();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Passing the started intent keeps its extras visible through getIntent, and setup runs
		// the activity up to resumed and visible.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * Looks up each key by the id name "imageButton" plus the character, so "25" clicks
	 * imageButton2 then imageButton5; a character with no such id resolves to 0, findViewById
	 * returns null and the click throws.
	 */
	static void type(Activity lock, String pin) {
		for (char c : pin.toCharArray())
			lock.findViewById(lock.getResources().getIdentifier("imageButton" + c, "id", lock.getPackageName())).performClick();
	}

	/**
	 * Replaces the field's whole text rather than appending to it.
	 */
	static void enter(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Starts the app as its launcher icon does and builds the lock screen it opens. */
	<T extends Activity> T launch(Class<T> lockScreen) {
		// StartLockActivity only routes: it starts the lock screen that started then checks and
		// builds, so launch also serves the pattern screen.
		Robolectric.buildActivity(StartLockActivity.class).setup();
		return started(lockScreen).get();
	}

	LockActivity lockScreen() {
		return launch(LockActivity.class);
	}

	/** First run: PIN, question and answer; returns the home screen it opens. */
	ActivityController<StartActivity> firstRun(String pin) {
		// With no PIN stored, typing four digits finishes the lock screen and opens the question
		// screen instead of home.
		LockActivity lock = lockScreen();
		type(lock, pin);
		assertTrue(lock.isFinishing());
		QuestionActivity question = started(QuestionActivity.class).get();
		enter(question, R.id.edtQuestion, "First pet?");
		enter(question, R.id.edtAnswer, "Rex");
		// Saving the question is what stores the PIN too; without an answer nothing is stored, as
		// questionIsNotSavedWithoutAnAnswer checks.
		question.findViewById(R.id.btnSave).performClick();
		return started(StartActivity.class);
	}

	ActivityController<StartActivity> unlock() {
		LockActivity lock = lockScreen();
		// The stored PIN is typed back; if none were stored, the empty default types nothing and
		// started fails on a null intent.
		type(lock, prefs.getString("password", ""));
		return started(StartActivity.class);
	}

	@Test
	public void firstRunStoresPinQuestionAndAnswerThenOpensHome() {
		// The home controller returned by firstRun is already set up, so get only unwraps it.
		StartActivity home = firstRun("2580").get();
		assertEquals("2580", prefs.getString("password", null));
		assertEquals("First pet?", prefs.getString("question", null));
		assertEquals("Rex", prefs.getString("answer", null));
		assertFalse(home.isFinishing());
	}

	@Test
	public void questionIsNotSavedWithoutAnAnswer() {
		LockActivity lock = lockScreen();
		type(lock, "2580");
		QuestionActivity question = started(QuestionActivity.class).get();
		enter(question, R.id.edtQuestion, "First pet?");
		question.findViewById(R.id.btnSave).performClick();
		// The question screen's own shadow is checked, so a start from that screen with an answer
		// missing would be caught here.
		assertNull(shadowOf(question).getNextStartedActivity());
		assertNull(prefs.getString("password", null));
	}

	@Test
	public void wrongPinClearsAndShakesAndTheStoredPinOpensHome() {
		firstRun("2580");
		LockActivity lock = lockScreen();
		type(lock, "1111");
		// A wrong PIN starts nothing and keeps the lock screen open; the typed field is emptied
		// and that layout view gets an animation.
		assertNull(next());
		assertFalse(lock.isFinishing());
		assertEquals("", text(lock, R.id.lock_editText1));
		assertNotNull(lock.findViewById(R.id.llllllllllllllllll).getAnimation());
		// The same lock screen accepts a retry, and only the right PIN finishes it.
		type(lock, "2580");
		started(StartActivity.class);
		assertTrue(lock.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void themeWithoutOneKeyImageStillShowsThePinScreen() throws Exception {
		// Images are read from the app's files directory under "Theme"; the loop writes seven
		// small 8 by 8 PNG files, and any key image whose name is not in the list is absent.
		File theme = new File(app.getFilesDir(), "Theme");
		theme.mkdirs();
		for (String name : new String[]{"bg.jpg", "zero_unpresed.png", "zero_presed.png", "pass_bg.png", "icon_bg.png",
				"dot_presed.png", "dot_unpresed.png"}) {
			try (FileOutputStream out = new FileOutputStream(new File(theme, name))) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		type(lockScreen(), "2580");
		// No PIN is stored, so a screen that still works with the partial theme leads on to the
		// question screen.
		assertEquals(QuestionActivity.class.getName(), nextClass());
	}

	@Test
	public void vibrationSwitchOfTheSettingsMakesTheKeysVibrate() {
		// With "vb" true, each key press vibrates; the shadow reports the last duration requested,
		// 20 ms.
		prefs.edit().putBoolean("vb", true).commit();
		type(lockScreen(), "2");
		assertEquals(20, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void forgotPinTakesOnlyTheRightAnswerThenSetsANewPin() {
		firstRun("2580");
		LockActivity lock = lockScreen();
		lock.findViewById(R.id.imgBtnforget).performClick();
		ResetActivity reset = started(ResetActivity.class).get();
		assertEquals("First pet?", text(reset, R.id.txtQuestion));
		// A wrong answer shows a toast and starts nothing; the retry with " rex " is accepted, so
		// the answer is matched regardless of case and surrounding spaces.
		enter(reset, R.id.edtAnswer, "Max");
		reset.findViewById(R.id.btnReset).performClick();
		assertNull(next());
		assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
		enter(reset, R.id.edtAnswer, " rex ");
		reset.findViewById(R.id.btnReset).performClick();
		// After a right answer the lock screen opens again to take a new PIN, and typing it
		// overwrites "password".
		LockActivity newPin = started(LockActivity.class).get();
		type(newPin, "1234");
		assertEquals("1234", prefs.getString("password", null));
		started(StartActivity.class);
	}

	@Test
	public void forgotPinOnALockedAppResetsThePinAndGoesBackToTheApp() {
		firstRun("2580");
		// The locked app's screen is given this app's own package as "packName".
		AppLockActivity appLock = Robolectric.buildActivity(AppLockActivity.class,
				new Intent(app, AppLockActivity.class).putExtra("packName", app.getPackageName())).setup().get();
		appLock.findViewById(R.id.imgBtnforget).performClick();
		ResetActivity reset = started(ResetActivity.class).get();
		enter(reset, R.id.edtAnswer, "Rex");
		reset.findViewById(R.id.btnReset).performClick();
		LockActivity newPin = started(LockActivity.class).get();
		type(newPin, "1234");
		assertEquals("1234", prefs.getString("password", null));
		// When the reset came from a locked app, the new PIN finishes the lock screen and starts
		// nothing else, which leaves the locked app in front.
		assertTrue(newPin.isFinishing());
		assertNull(next());
	}

	@Test
	public void patternLockOpensHomeAndItsForgotPathEndsInANewPattern() {
		firstRun("2580");
		// Auto-save makes the created pattern be stored, so a later compare can match it.
		com.haibison.android.lockpattern.util.Settings.Security.setAutoSavePattern(app, true);
		LockPatternActivity create = Robolectric.buildActivity(LockPatternActivity.class,
				new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, app, LockPatternActivity.class)).setup().get();
		// Creating needs the pattern twice, once per "Done", so the same four dots are drawn
		// twice.
		draw(create, "Done", "Done");
		// With "patternLock" set, launch opens the pattern screen instead of the PIN screen.
		prefs.edit().putBoolean("patternLock", true).commit();

		LockPatternActivity compare = launch(LockPatternActivity.class);
		draw(compare, "Done");
		assertEquals(StartActivity.class.getName(), nextClass());

		compare = launch(LockPatternActivity.class);
		click(compare, "Forgot pattern?");
		ResetActivity reset = started(ResetActivity.class).get();
		enter(reset, R.id.edtAnswer, "Rex");
		reset.findViewById(R.id.btnReset).performClick();
		// After a right answer on the pattern path, a create-pattern intent is started instead of
		// a new PIN screen.
		assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, next().getAction());
	}

	/** Taps dots 1, 2, 3, 6 of the stand-in's grid, then each button named. */
	static void draw(Activity pattern, String... buttons) {
		// Each named button follows its own pass over the same four dots.
		for (String button : buttons) {
			for (String dot : new String[]{"dot 1", "dot 2", "dot 3", "dot 6"})
				click(pattern, dot);
			click(pattern, button);
		}
	}

	/**
	 * Matches by visible text or content description and clicks the first view found; with no
	 * match, get(0) throws IndexOutOfBoundsException.
	 */
	static void click(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, label,
				View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
	}

	@Test
	public void homeCountsLockedAppsAndRunsTheServiceOnlyWhileAnyIsLocked() {
		LockedAppsStore store = new LockedAppsStore(app);
		// The lock state is stored before home opens, so home's first count already sees one
		// locked package.
		store.setLockState("com.example.chat", 1);
		StartActivity home = firstRun("2580").get();
		assertEquals("(1 APP LOCKED)", text(home, R.id.lockcount));
		assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(prefs.getBoolean("startApplock", false));
		// Removing the last package and unlocking again shows zero, stops the service and clears
		// "startApplock".
		store.removePackage("com.example.chat");
		home = unlock().get();
		assertEquals("(0 APP LOCKED)", text(home, R.id.lockcount));
		assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs.getBoolean("startApplock", true));
	}

	@Test
	public void appLockAndDataHideOpenOnceThePermissionsAreGranted() {
		StartActivity home = firstRun("2580").get();
		home.findViewById(R.id.btnApplock).performClick();
		// Without the five permissions the first click only starts a permission request; once they
		// are granted, the same buttons open their screens.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
		home.findViewById(R.id.btnApplock).performClick();
		assertEquals(ApplistActivity.class.getName(), nextClass());
		home.findViewById(R.id.btnDataHide).performClick();
		assertEquals(DrawerHomeActivity.class.getName(), nextClass());
	}

	/**
	 * Each call clicks More again, so every item is taken from a freshly shown popup.
	 */
	View more(StartActivity home, int item) {
		home.findViewById(R.id.btnMore).performClick();
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item);
	}

	@Test
	public void morePopupItemsAct() {
		StartActivity home = firstRun("2580").get();
		more(home, R.id.llSetting).performClick();
		assertEquals(SettingActivity.class.getName(), nextClass());
		more(home, R.id.llRate).performClick();
		assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
		more(home, R.id.llMore).performClick();
		assertTrue(next().getDataString().startsWith("market://search"));
		more(home, R.id.llshareapp).performClick();
		assertEquals(Intent.ACTION_SEND, ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		ComponentName admin = new ComponentName(app, MyAdmin.class);
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// With the admin active, the uninstall item's confirm removes the admin before starting
		// the delete intent.
		shadowOf(dpm).setActiveAdmin(admin);
		more(home, R.id.llUninstall).performClick();
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertFalse(dpm.isAdminActive(admin));
		Intent delete = next();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + app.getPackageName(), delete.getDataString());
	}

	@Test
	public void usageAccessDialogShowsUntilUsageAccessIsAllowed() {
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// MODE_IGNORED denies usage access for this app's uid, so home shows its usage access
		// dialog on opening.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
		ActivityController<StartActivity> home = firstRun("2580");
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert instanceof SweetAlertDialog && alert.isShowing());
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, StartActivity.class);
		// The running-task list is given StartActivity on top before access is allowed and home
		// resumes.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		home.pause().resume();
		// The main looper is idled so the work that resume posts runs and the dialog is closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
	}

	/** Counting began two days ago (the prompt waits one day and three launches). */
	void dayPassed() {
		// Sets "since" to 2 * 24 * 3600 * 1000 ms = 172,800,000 ms before now; the long factor
		// keeps the product a long.
		app.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE).edit().putLong("since", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
	}

	static void press(AlertDialog dialog, int button) {
		// Idling runs whatever the button's click posts before the test checks the results.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ratePromptAsksOnceLaunchesAndDaysAreReachedAndConfirmOpensTheStore() {
		// One package is locked before the first run, and both rate prompt tests do this first.
		new LockedAppsStore(app).setLockState("com.example.chat", 1);
		firstRun("2580");
		unlock();
		unlock();
		// After the first run and two unlocks no prompt has been shown; the day passes and the
		// next unlock shows it.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		dayPassed();
		unlock();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		press(prompt, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
		unlock();
		// The latest dialog is still the same one, so the prompt was not shown again after it was
		// confirmed.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void ratePromptLaterAsksAgainAfterANewCountAndNoThanksStopsIt() {
		new LockedAppsStore(app).setLockState("com.example.chat", 1);
		firstRun("2580");
		unlock();
		dayPassed();
		unlock();
		// The neutral button asks later: after a reset, two more unlocks and a passed day still
		// show nothing until the next unlock.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		ShadowAlertDialog.reset();
		unlock();
		unlock();
		dayPassed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		unlock();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		press(prompt, DialogInterface.BUTTON_NEGATIVE);
		unlock();
		// After the negative button another unlock shows no new prompt.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void deviceAdminStoresWhetherUninstallProtectionIsOn() {
		Intent intent = new Intent().setComponent(new ComponentName(app, MyAdmin.class));
		// The enabled broadcast is sent through the application and delivered on idle; the
		// disabled one calls onReceive directly. Each sets "protected" to match.
		app.sendBroadcast(intent.setAction(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("protected", false));
		new MyAdmin().onReceive(app, intent.setAction(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
		assertFalse(prefs.getBoolean("protected", true));
	}
}
