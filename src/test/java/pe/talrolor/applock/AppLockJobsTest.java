/*
 * Drives the app-lock flows in Robolectric with fake installed apps, a resolvable home launcher
 * and a screen that is on. Each test builds the real list, home, lock-screen, dialog and service
 * classes and checks two results: the persisted lock store and the service's static list of locked
 * packages. The lock service is started through bringToFront, which queues a foreground usage
 * event and waits until the service opens a lock screen. That intent is then built into the PIN or
 * pattern activity. Static service fields are reset before each test, and tearDown destroys any
 * service a test created.
 */
package pe.talrolor.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalraria.StartActivity;
import com.haibison.android.lockpattern.LockPatternActivity;
import com.haibison.android.lockpattern.util.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pe.talrolor.applock.service.AddAppDialogActivity;
import pe.talrolor.applock.service.AppInstallReciever;
import pe.talrolor.applock.service.AppLockActivity;
import pe.talrolor.applock.service.ApplistActivity;
import pe.talrolor.applock.service.LockedAppsStore;
import pe.talrolor.applock.service.MyAppLockService;
import pe.talrolor.applock.service.ReceiverCall;

/** The app-lock jobs, with installed apps, usage events and the screen state as the host's input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLockJobsTest {
	/**
	 * Fake package names; their labels "Alpha" and "Beta" decide the row order in the list.
	 */
	static final String ALPHA = "com.example.alpha", BETA = "com.example.beta", GAMMA = "com.example.gamma";
	/** Prevent uninstalls locks it; it is a system app, so the list leaves it out. */
	static final String INSTALLER = "com.google.android.packageinstaller";
	Application app;
	LockedAppsStore store;
	/**
	 * Set only by tests that start the lock service, so tearDown knows whether there is one to
	 * destroy.
	 */
	ServiceController<MyAppLockService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs every AsyncTask body at once on the calling thread, so list loads have finished
		// before the next statement.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// These statics are shared by the service, list and lock screens; clearing them keeps one
		// test's locks out of the next.
		MyAppLockService.lockedPackages = null;
		MyAppLockService.triggeredPackage = null;
		// Beta is installed before Alpha, so the list showing Alpha in row 0 checks alphabetical
		// order rather than install order.
		install(BETA, "Beta");
		install(ALPHA, "Alpha");
		store = new LockedAppsStore(app);
		// Gives the package manager an answer for the HOME intent, so any lookup of the launcher
		// finds one activity instead of none.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		home.activityInfo.name = "Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// Each test starts with the device awake unless it changes this.
		shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Locking one of two apps updates both the store and the service list, starts the service,
	 * leaves lock-all off, and the home screen then reports the count.
	 */
	@Test
	public void appListLocksOneAppAndHomeCountsIt() throws Exception {
		ApplistActivity list = Robolectric.buildActivity(ApplistActivity.class).setup().get();
		Screens.shot(list, "applist");
		ViewGroup rows = rows(list);
		assertEquals(2, rows.getChildCount());
		assertEquals("Alpha", ((TextView) rows.getChildAt(0).findViewById(R.id.appName)).getText().toString());
		assertEquals("Beta", ((TextView) rows.getChildAt(1).findViewById(R.id.appName)).getText().toString());

		rows.getChildAt(0).findViewById(R.id.toggle).performClick();
		assertEquals(Arrays.asList(ALPHA), store.getLockedApps());
		assertEquals(Arrays.asList(ALPHA), MyAppLockService.lockedPackages);
		assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Beta is still unlocked, so the lock-all toggle must stay off.
		assertFalse(((ToggleButton) list.findViewById(R.id.toggleButton_all)).isChecked());

		StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(((TextView) home.findViewById(R.id.lockcount)).getText().toString().contains("1 APP LOCKED"));
	}

	/**
	 * Lock-all and unlock-all act only on listed apps, so the installer's lock survives
	 * unlock-all. The store keeps locks in the order they were added: INSTALLER, then ALPHA, then
	 * BETA, for a size of 3.
	 */
	@Test
	public void lockAllAndUnlockAllChangeTheStore() {
		store.setLockState(INSTALLER, 1);
		ApplistActivity list = Robolectric.buildActivity(ApplistActivity.class).setup().get();
		ToggleButton all = list.findViewById(R.id.toggleButton_all);
		rows(list).getChildAt(0).findViewById(R.id.toggle).performClick();
		// Runs the main-looper work posted by the click before the toggle state is read.
		idle();
		assertFalse(all.isChecked());
		assertEquals(Arrays.asList(INSTALLER, ALPHA), store.getLockedApps());
		all.performClick();
		idle();
		assertEquals(3, store.getLockedApps().size());
		assertTrue(((ToggleButton) rows(list).getChildAt(1).findViewById(R.id.toggle)).isChecked());
		all.performClick();
		idle();
		assertEquals(Arrays.asList(INSTALLER), store.getLockedApps());
	}

	/**
	 * The PIN stored under "password" is "1234". A wrong PIN shakes the pad and keeps Alpha
	 * locked; the right PIN drops Alpha from the service list and closes the screen.
	 */
	@Test
	public void serviceOpensPinScreenForLockedAppAndRightPinReleasesIt() throws Exception {
		store.setLockState(ALPHA, 1);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("password", "1234").commit();
		// Beta, left for Alpha, reports its stop after Alpha came to the front.
		shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(BETA, System.currentTimeMillis() - 500,
				UsageEvents.Event.ACTIVITY_STOPPED);
		Intent lock = bringToFront(ALPHA);
		assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
		// The "packName" extra tells the lock screen which package it guards.
		assertEquals(ALPHA, lock.getStringExtra("packName"));

		AppLockActivity screen = Robolectric.buildActivity(AppLockActivity.class, lock).setup().get();
		Screens.shot(screen, "applock_pin");
		assertEquals("Alpha", ((TextView) screen.findViewById(R.id.tv_appName)).getText().toString());
		ImageView icon = screen.findViewById(R.id.ivIcon);
		// The app's icon is shown as the background of the image view rather than as its image, so
		// the red icon set up for Alpha is read from getBackground.
		assertNull(icon.getDrawable());
		assertEquals(Color.RED, ((ColorDrawable) icon.getBackground()).getColor());
		enter(screen, "1111");
		assertNotNull(screen.findViewById(R.id.llllllllllllllllll).getAnimation());
		assertTrue(MyAppLockService.lockedPackages.contains(ALPHA));
		assertFalse(screen.isFinishing());
		enter(screen, "1234");
		assertFalse(MyAppLockService.lockedPackages.contains(ALPHA));
		assertTrue(screen.isFinishing());
	}

	/**
	 * With "patternLock" set, the service opens the pattern library's activity instead of the PIN
	 * screen.
	 */
	@Test
	public void rightPatternReleasesTheApp() throws Exception {
		store.setLockState(ALPHA, 1);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("patternLock", true).commit();
		Intent lock = bringToFront(ALPHA);
		assertEquals("com.haibison.android.lockpattern.LockPatternActivity", lock.getComponent().getClassName());
		// Auto-save makes the pattern created below persist in the library's settings, where the
		// unlock screen compares against it.
		Settings.Security.setAutoSavePattern(app, true);
		Activity create = Robolectric.buildActivity(LockPatternActivity.class,
				new Intent(LockPatternActivity.ACTION_CREATE_PATTERN)).setup().get();
		// Creating a pattern takes it twice, once to enter it and once to confirm it.
		draw(create, "1236");
		draw(create, "1236");

		Activity pattern = Robolectric.buildActivity(LockPatternActivity.class, lock).setup().get();
		Screens.shot(pattern, "applock_pattern");
		draw(pattern, "1236");
		// Lets the posted result handling run before the finish and release are checked.
		idle();
		assertTrue(pattern.isFinishing());
		assertFalse(MyAppLockService.lockedPackages.contains(ALPHA));
	}

	/**
	 * With "locknewapp" on, a newly installed app is offered for locking after a delay. A full
	 * removal drops its lock, but a removal marked as replacing keeps it.
	 */
	@Test
	public void newAppOffersLockAndRemovedAppLeavesStore() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("locknewapp", true).commit();
		install(GAMMA, "Gamma");
		// Robolectric routes no broadcast with data to a manifest receiver: the host's delivery is made here.
		new AppInstallReciever().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAMMA)));
		idle();
		// The offer is not started at once; it appears only after a second of looper time has
		// passed.
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent offer = shadowOf(app).getNextStartedActivity();
		assertEquals(AddAppDialogActivity.class.getName(), offer.getComponent().getClassName());

		AddAppDialogActivity dialog = Robolectric.buildActivity(AddAppDialogActivity.class, offer).setup().get();
		Screens.shot(dialog, "add_app_dialog");
		dialog.findViewById(R.id.btn_pos).performClick();
		assertEquals(Arrays.asList(GAMMA), store.getLockedApps());
		assertTrue(MyAppLockService.lockedPackages.contains(GAMMA));
		assertTrue(dialog.isFinishing());

		// The same removal is sent twice: first as part of an update, then as a real uninstall.
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + GAMMA));
		new AppInstallReciever().onReceive(app, new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
		assertEquals("an update keeps the lock", Arrays.asList(GAMMA), store.getLockedApps());
		new AppInstallReciever().onReceive(app, removed);
		assertTrue(store.getLockedApps().isEmpty());
	}

	/**
	 * A new list reads locks back from the store. Unlocking one app after lock-all leaves the
	 * other locks in place. The wifi and bluetooth toggles persist separately.
	 */
	@Test
	public void reopenedListKeepsLocksAndTogglesAndUnlockingOneLeavesTheOthers() {
		store.setLockState(INSTALLER, 1);
		store.setLockState(BETA, 1);
		ApplistActivity list = Robolectric.buildActivity(ApplistActivity.class).setup().get();
		assertTrue(((ToggleButton) rows(list).getChildAt(1).findViewById(R.id.toggle)).isChecked());
		ToggleButton all = list.findViewById(R.id.toggleButton_all);
		assertFalse(all.isChecked());

		all.performClick();
		idle();
		rows(list).getChildAt(0).findViewById(R.id.toggle).performClick();
		idle();
		assertFalse(all.isChecked());
		// Alpha is removed while Beta keeps its place after the installer, so unlocking touches
		// only that one entry.
		assertEquals(Arrays.asList(INSTALLER, BETA), store.getLockedApps());

		list.findViewById(R.id.toggleWifi).performClick();
		ApplistActivity again = Robolectric.buildActivity(ApplistActivity.class).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.toggleWifi)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.toggleBluetooth)).isChecked());
	}

	/**
	 * The package "com.example.alpha.lite" starts with Alpha's name but sorts as row 1. It must
	 * not show as locked, and rebinding a recycled row must not add Alpha twice.
	 */
	@Test
	public void rowsMatchWholeNamesAndARecycledRowAddsNoSecondCopy() {
		install(ALPHA + ".lite", "Alpha Lite");
		store.setLockState(ALPHA, 1);
		ApplistActivity list = Robolectric.buildActivity(ApplistActivity.class).setup().get();
		assertFalse(((ToggleButton) rows(list).getChildAt(1).findViewById(R.id.toggle)).isChecked());
		assertEquals(Arrays.asList(ALPHA), MyAppLockService.lockedPackages);
		// The list re-uses Beta's row view for Alpha, then Alpha is unlocked.
		Object betaRow = rows(list).getChildAt(2).findViewById(R.id.frameLayout).getTag();
		((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().onBindViewHolder((RecyclerView.ViewHolder) betaRow, 0);
		rows(list).getChildAt(0).findViewById(R.id.toggle).performClick();
		// After the rebind and the unlock, no copy of Alpha is left, so the bind did not add a
		// second entry.
		assertEquals(Arrays.asList(), MyAppLockService.lockedPackages);
	}

	/**
	 * Broadcasts sent from Beta's package context to remove Alpha's lock or stop the service are
	 * ignored: Alpha stays locked and the service keeps running.
	 */
	@Test
	public void otherAppsCannotStopTheServiceOrReleaseALockedApp() throws Exception {
		store.setLockState(ALPHA, 1);
		service = Robolectric.buildService(MyAppLockService.class).create();
		Context other = app.createPackageContext(BETA, 0);
		other.sendBroadcast(new Intent("com.twinone.locker.removeapp").putExtra("packName", ALPHA));
		other.sendBroadcast(new Intent("locker.stopself"));
		// Delivers the queued broadcasts before the results are checked.
		idle();
		assertEquals(Arrays.asList(ALPHA), MyAppLockService.lockedPackages);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
	}

	/**
	 * Created with nothing locked, the service stops itself. The restart receiver starts it again
	 * only once "startApplock" is true.
	 */
	@Test
	public void serviceStopsWithoutLockedAppsAndRestartsOnlyWhileEnabled() {
		MyAppLockService idle = Robolectric.buildService(MyAppLockService.class).create().get();
		assertTrue(shadowOf(idle).isStoppedBySelf());

		// Clears earlier starts, so the next check sees only what the receiver starts.
		shadowOf(app).clearStartedServices();
		new ReceiverCall().onReceive(app, new Intent("test.applock.restartservice"));
		assertNull(shadowOf(app).getNextStartedService());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("startApplock", true).commit();
		new ReceiverCall().onReceive(app, new Intent("test.applock.restartservice"));
		assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Starts the lock service with the package in front and returns the screen it opens. */
	Intent bringToFront(String pkg) throws InterruptedException {
		// The foreground event is stamped one second in the past in the fake usage stats.
		shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(pkg, System.currentTimeMillis() - 1000,
				UsageEvents.Event.MOVE_TO_FOREGROUND);
		service = Robolectric.buildService(MyAppLockService.class).create();
		// Waits in real time, 50 ms per try for at most 100 tries (about 5 s), and stops as soon
		// as an activity start is queued.
		for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
		}
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertNotNull("no lock screen opened", opened);
		return opened;
	}

	/**
	 * Clicks each pattern dot by its content description "dot N" and then the button whose text is
	 * "Done"; "1236" clicks dots 1, 2, 3 and 6, then Done. found.get(0) throws if a view is
	 * missing.
	 */
	void draw(Activity screen, String dots) {
		for (char dot : (dots + "D").toCharArray()) {
			ArrayList<View> found = new ArrayList<>();
			screen.getWindow().getDecorView().findViewsWithText(found, dot == 'D' ? "Done" : "dot " + dot,
					dot == 'D' ? View.FIND_VIEWS_WITH_TEXT : View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			found.get(0).performClick();
		}
	}

	/**
	 * Looks up each key's id by the name "imageButton" plus the digit, so "1234" clicks
	 * imageButton1 through imageButton4.
	 */
	void enter(Activity screen, String pin) {
		for (char digit : pin.toCharArray()) {
			screen.findViewById(screen.getResources().getIdentifier("imageButton" + digit, "id", app.getPackageName())).performClick();
		}
	}

	/**
	 * Row views are read as children of the recycler's first child.
	 */
	ViewGroup rows(Activity list) {
		return (ViewGroup) ((ViewGroup) list.findViewById(R.id.recycler)).getChildAt(0);
	}

	void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		// Alpha gets a red icon and every other app a blue one, so the lock screen's icon check
		// can tell Alpha's icon apart.
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(label.equals("Alpha") ? Color.RED : Color.BLUE));
	}

	/**
	 * Runs every main-looper task that is due now, without moving the clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
