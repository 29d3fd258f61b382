/*
 * Drives the settings screen on Robolectric, mostly by opening a fresh SettingActivity and working
 * its rows, toggles and spinners. Each test then checks default SharedPreferences, the pattern
 * library's preferences, the locked-apps store, device-policy state and the activities or services
 * started. Screens started for a result (pattern drawing, PIN lock, security question, device
 * admin) are built by hand, and their result codes are replayed into the caller with
 * receiveResult. The order is always start, act on the child, then deliver, innermost screen
 * first. Dialog fragments load their data inline once openDialog overrides the AsyncTask executor
 * and idles the main looper.
 */
package pe.talrolor.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.admin.MyAdmin;
import com.haibison.android.lockpattern.LockPatternActivity;
import com.haibison.android.lockpattern.util.Settings;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pe.talrolor.applock.service.AppLockActivity;
import pe.talrolor.applock.service.CamerService;
import pe.talrolor.applock.service.LockActivity;
import pe.talrolor.applock.service.LockedAppsStore;

/** The jobs of the settings screen, run from SettingActivity on the Robolectric host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {
    /**
     * The default preferences hold most settings keys; the stored pattern lives in the pattern
     * library's own preferences instead.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * setup() runs create, start and resume, so the returned activity is showing.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    SettingActivity open() {
        return start(SettingActivity.class, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up, so the toggle's touch listener runs before its click. */
    static void touch(View v) {
        // Down and up at (1,1), inside the view; the view turns the up into a click only after its
        // touch listener has seen both events.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps the first row of the spinner's drop-down (the items other than the selected one). */
    static IntentForResult pickOther(Activity a, int spinnerId) {
        ((MaterialSpinner) a.findViewById(spinnerId)).getListView().performItemClick(null, 0, 0);
        idle();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Clicks the first view whose text or content description matches; it throws if nothing
     * matches.
     */
    static void tap(View root, String text, int flag) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, flag);
        found.get(0).performClick();
    }

    /** Draws the pattern on the pattern screen started for a result, then hands its result back. */
    static void draw(Activity from, IntentForResult started, String pattern, int times) {
        // Pattern digits are tapped through the dots' content descriptions "dot N". `times` is 2
        // when creating a pattern (draw, then confirm) and 1 when comparing against a stored one.
        Activity screen = start(LockPatternActivity.class, started.intent);
        View root = screen.getWindow().getDecorView();
        for (int i = 0; i < times; i++) {
            for (char c : pattern.toCharArray()) tap(root, "dot " + c, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            tap(root, "Done", View.FIND_VIEWS_WITH_TEXT);
        }
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void lockTypePinToPatternStoresPatternAfterCreate() {
        SettingActivity settings = open();
        IntentForResult create = pickOther(settings, R.id.spnchangelock);
        // 40 is the request code for creating a pattern.
        assertEquals(40, create.requestCode);
        draw(settings, create, "1235", 2);
        assertTrue(prefs.getBoolean("patternLock", false));
        assertEquals("Change Pattern", text(settings, R.id.txtpasstype));
        // After the switch to pattern, the spinner shows pattern at index 0 and the row reads
        // "Change Pattern".
        assertEquals(0, ((MaterialSpinner) settings.findViewById(R.id.spnchangelock)).getSelectedIndex());
    }

    @Test
    public void lockTypePatternToPinStoresPinAfterLockActivity() {
        prefs.edit().putBoolean("patternLock", true).commit();
        SettingActivity settings = open();
        IntentForResult set = pickOther(settings, R.id.spnchangelock);
        // From pattern lock, choosing PIN opens LockActivity with request code 963.
        assertEquals(963, set.requestCode);
        assertEquals(LockActivity.class.getName(), set.intent.getComponent().getClassName());
        Activity lock = start(LockActivity.class, set.intent);
        // Four taps on the same key enter "7777", which then opens the security-question screen
        // for a result.
        for (int i = 0; i < 4; i++) lock.findViewById(R.id.imageButton7).performClick();
        IntentForResult toQuestion = shadowOf(lock).getNextStartedActivityForResult();
        Activity question = start(QuestionActivity.class, toQuestion.intent);
        ((TextView) question.findViewById(R.id.edtQuestion)).setText("First pet?");
        ((TextView) question.findViewById(R.id.edtAnswer)).setText("Rex");
        question.findViewById(R.id.btnSave).performClick();
        // The question result goes to the lock screen first, then the lock screen's result goes to
        // settings.
        shadowOf(lock).receiveResult(toQuestion.intent, shadowOf(question).getResultCode(), null);
        shadowOf(settings).receiveResult(set.intent, shadowOf(lock).getResultCode(), null);
        assertEquals("7777", prefs.getString("password", null));
        assertFalse(prefs.getBoolean("patternLock", true));
        assertEquals("Change Password", text(settings, R.id.txtpasstype));
    }

    @Test
    public void lockTypeCancelPutsSpinnerBack() {
        // Runs once from PIN and once from pattern.
        for (boolean pattern : new boolean[]{false, true}) {
            prefs.edit().putBoolean("patternLock", pattern).commit();
            SettingActivity settings = open();
            MaterialSpinner spinner = settings.findViewById(R.id.spnchangelock);
            shadowOf(settings).receiveResult(pickOther(settings, R.id.spnchangelock).intent, Activity.RESULT_CANCELED, null);
            // A cancel puts the spinner back on the current type (pattern at 0, PIN at 1).
            assertEquals(pattern ? 0 : 1, spinner.getSelectedIndex());
            // The default is the opposite of the expected value, so a missing key fails the check.
            assertEquals(pattern, prefs.getBoolean("patternLock", !pattern));
        }
    }

    @Test
    public void changePasswordComparesThenCreatesPatternOrOpensReset() {
        prefs.edit().putBoolean("patternLock", true).commit();
        // The pattern to be matched before a new one can be set.
        Settings.prefs(app).edit().putString("pattern", "1478").commit();
        SettingActivity settings = open();
        settings.findViewById(R.id.rl_changePassword).performClick();
        // The first screen checks 1478 once; the second creates 3579 by drawing it twice.
        draw(settings, shadowOf(settings).getNextStartedActivityForResult(), "1478", 1);
        draw(settings, shadowOf(settings).getNextStartedActivityForResult(), "3579", 2);
        assertEquals("3579", Settings.prefs(app).getString("pattern", null));

        // With PIN lock, the same row opens ResetActivity instead.
        prefs.edit().putBoolean("patternLock", false).commit();
        settings = open();
        settings.findViewById(R.id.rl_changePassword).performClick();
        assertEquals(ResetActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchesAreStoredAndComeBackChecked() {
        // Prevent-uninstalls adds this installer package to the locked-apps store and removes it
        // again when turned off.
        String installer = "com.google.android.packageinstaller";
        int[] toggles = {R.id.toggallocknewapp, R.id.toggalpreventuninstalls, R.id.toggalvibration};
        SettingActivity settings = open();
        for (int id : toggles) touch(settings.findViewById(id));
        // Picking the other interval stores 1; the default of 3 in getInt makes an unset key fail.
        pickOther(settings, R.id.spnslideinterval);
        for (String key : new String[]{"locknewapp", "uninstallp", "vb"}) assertTrue(prefs.getBoolean(key, false));
        assertEquals(1, prefs.getInt("interval", 3));
        assertTrue(new LockedAppsStore(app).getLockedApps().contains(installer));

        // A new activity must read the stored values back into its toggles and interval label.
        settings = open();
        for (int id : toggles) assertTrue(((ToggleButton) settings.findViewById(id)).isChecked());
        assertEquals("1 Seconds", text(settings, R.id.txtinterval));
        touch(settings.findViewById(R.id.toggalpreventuninstalls));
        assertFalse(prefs.getBoolean("uninstallp", true));
        assertFalse(new LockedAppsStore(app).getLockedApps().contains(installer));
    }

    @Test
    public void uninstallProtectionYesAsksForAdminStoresItsAnswerNoUnchecks() {
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // Cleared each round so the toggle starts unchecked.
            prefs.edit().remove("protected").commit();
            SettingActivity settings = open();
            ToggleButton protect = settings.findViewById(R.id.toggaluninstallprotection);
            touch(protect);
            // Confirming the alert asks for device-admin rights with request code 1.
            ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            IntentForResult admin = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals(1, admin.requestCode);
            assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.intent.getAction());
            // The admin screen's answer decides the toggle, the stored flag, and the state a fresh
            // activity restores.
            shadowOf(settings).receiveResult(admin.intent, result, null);
            boolean granted = result == Activity.RESULT_OK;
            assertEquals(granted, protect.isChecked());
            assertEquals(granted, prefs.getBoolean("protected", !granted));
            assertEquals(granted, ((ToggleButton) open().findViewById(R.id.toggaluninstallprotection)).isChecked());
        }

        SettingActivity settings = open();
        ToggleButton protect = settings.findViewById(R.id.toggaluninstallprotection);
        touch(protect);
        // Cancelling the alert leaves the toggle unchecked.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertFalse(protect.isChecked());
    }

    @Test
    public void restoredProtectionShowsNoAlertAndTouchedUncheckRemovesAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, MyAdmin.class);
        // With admin already active and the flag stored, the screen opens checked and shows no
        // alert.
        shadowOf(dpm).setActiveAdmin(admin);
        prefs.edit().putBoolean("protected", true).commit();
        SettingActivity settings = open();
        ToggleButton protect = settings.findViewById(R.id.toggaluninstallprotection);
        assertTrue(protect.isChecked());
        assertNull(ShadowDialog.getLatestDialog());
        // Unchecking by touch clears the flag and removes the app's device admin.
        touch(protect);
        assertFalse(prefs.getBoolean("protected", true));
        assertFalse(dpm.isAdminActive(admin));
    }

    View openDialog(int rowId) {
        // The dialog loads its data in an AsyncTask; running it inline lets the view be read at
        // once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SettingActivity settings = open();
        settings.findViewById(rowId).performClick();
        idle();
        // The dialog fragment is added to the platform FragmentManager under the tag "txn_tag".
        return settings.getFragmentManager().findFragmentByTag("txn_tag").getView();
    }

    @Test
    public void recoveryEmailListsEmailAccountsAndStoresTheTappedOne() {
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("owner@mail.example", "com.google"));
        shadowOf(accounts).addAccount(new Account("+15550100", "com.whatsapp"));
        View mail = openDialog(R.id.rl_passwordrecovery);
        ListView list = mail.findViewById(R.id.lstmaillist);
        // Of the two accounts, only the one named by an e-mail address is listed.
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the row stores the address and shows it as the selected mail.
        list.performItemClick(null, 0, 0);
        assertEquals("owner@mail.example", prefs.getString("email", null));
        assertEquals("owner@mail.example", text(mail, R.id.txtselectedmail));
    }

    @Test
    public void recoveryEmailWithoutAccountsToasts() {
        // With no accounts the dialog shows only a toast.
        openDialog(R.id.rl_passwordrecovery);
        assertEquals("You don't have any email registered!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoveryInfoShowsStoredQuestionAndAnswer() {
        prefs.edit().putString("question", "First pet?").putString("answer", "Rex").commit();
        View info = openDialog(R.id.rl_passwordrecoveryinformation);
        assertEquals("First pet?", text(info, R.id.txtQuestion));
        assertEquals("Rex", text(info, R.id.txtAnswer));
    }

    @Test
    public void rateAndPolicyOpenTheirPages() {
        SettingActivity settings = open();
        settings.findViewById(R.id.rl_ratethisapp).performClick();
        // The rate row opens a market Uri for the app's package.
        assertEquals("market://details?id=pe.talrolor.applock",
                shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.rl_readpolicy).performClick();
        assertEquals("http://policy.example/SecureGuard.html",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void policyWithoutBrowserToasts() {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // and the screen falls back to a toast.
        shadowOf(app).checkActivities(true);
        open().findViewById(R.id.rl_readpolicy).performClick();
        assertEquals("You can See Policy from Google Play Store!", ShadowToast.getTextOfLatestToast());
    }

    Intent twoWrongPins() {
        // The stored PIN; the eight taps below make two full four-digit entries, neither matching
        // it.
        prefs.edit().putString("password", "1234").commit();
        Activity lock = start(AppLockActivity.class,
                new Intent(app, AppLockActivity.class).putExtra("packName", "com.example.mail"));
        for (int i = 0; i < 8; i++) lock.findViewById(R.id.imageButton5).performClick();
        // Returns the service the lock screen started, or null if it started none.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void intruderOnTwoWrongPinsGiveOnePhotoOnIntruderScreen() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front camera for CamerService to open.
        ShadowCamera.addCameraInfo(0, front);
        SettingActivity settings = open();
        settings.findViewById(R.id.rl_intrudeselfie).performClick();
        Intent toIntruder = shadowOf(settings).getNextStartedActivity();
        assertEquals(Activity_Intruder.class.getName(), toIntruder.getComponent().getClassName());
        // Turning the toggle on stores "intruder" as true.
        start(Activity_Intruder.class, toIntruder).findViewById(R.id.toggleintruder).performClick();
        assertTrue(prefs.getBoolean("intruder", false));

        Intent capture = twoWrongPins();
        assertEquals(CamerService.class.getName(), capture.getComponent().getClassName());
        // The service takes the photo and stops itself once done.
        CamerService camera = Robolectric.buildService(CamerService.class, capture).create().startCommand(0, 1).get();
        assertTrue(shadowOf(camera).isStoppedBySelf());

        Activity intruder = start(Activity_Intruder.class, null);
        // Exactly one photo is listed on the intruder screen.
        assertEquals(1, ((LinearLayout) intruder.findViewById(R.id.llphotos)).getChildCount());
        Screens.shot(intruder, "intruder");
    }

    @Test
    public void noPhotoWhenIntruderOffOrTooFewTries() {
        // With "attempt" at 3, two wrong PINs are too few; with it at 2 but intruder off, there is
        // still no photo.
        prefs.edit().putInt("attempt", 3).putBoolean("intruder", true).commit();
        assertNull(twoWrongPins());
        prefs.edit().putInt("attempt", 2).putBoolean("intruder", false).commit();
        assertNull(twoWrongPins());
    }
}
