/*
 * Settings screen for the app lock. On create it reads the default shared preferences to set its
 * toggles, spinners and lock-type label, and every later change is written back through one static
 * editor. Pattern and password activities are started for a result and matched by request code in
 * onActivityResult. Device admin rights back the uninstall protection toggle, and a native app
 * install ad is loaded into a placeholder. Two full-screen dialog fragments for the recovery email
 * and the recovery question read the same static preferences. onPause schedules one delayed check
 * that closes this screen and StartActivity once the user has left the app.
 */
package pe.talrolor.applock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.admin.MyAdmin;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.haibison.android.lockpattern.LockPatternActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dalraria.StartActivity;
import com.dalraria.StartLockActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import pe.talrolor.applock.service.LockActivity;
import pe.talrolor.applock.service.LockedAppsStore;
import pe.talrolor.applock.service.MyAppLockService;
import pe.talrolor.applock.view.MobTextView;

public class SettingActivity extends Activity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult. Each must
     * differ from the others and from the literal 1 used for the device admin request, or results
     * would reach the wrong branch.
     */
    int unusedRequestCode = 44, changeLockRequestCode = 40,
            resetPasswordRequestCode = 999, lockPatternRequestCode = 147,
            setPasswordRequestCode = 963;
    private AnyTextView headerText;
    /**
     * Set to true by each toggle's touch listener before its checked-change callback runs. A
     * change made from code, such as the setChecked calls in onCreate, can then be told apart from
     * one made by the user.
     */
    boolean preventUninstallTouched = false, uninstallProtectionTouched = false,
            vibrationTouched = false;
    ImageView backButton, intruderImage;
    private FrameLayout changePasswordLayout, lockNewAppLayout,
            intruderSelfieLayout, passwordRecoveryLayout,
            preventUninstallsLayout, passwordRecoveryInfoLayout,
            vibrationLayout, rateAppLayout, readPolicyLayout, changeLockLayout;
    private ImageView lockTypeIcon;
    ActivityManager activityManager;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    private ToggleButton lockNewAppToggle, uninstallProtectionToggle,
            preventUninstallsToggle, vibrationToggle;
    private MaterialSpinner lockTypeSpinner, intervalSpinner;
    private AnyTextView lockTypeText, intervalText;
    /**
     * The lock-type index matches setSelectedIndex throughout: 0 is pattern and 1 is password.
     * Interval items are parsed with Integer.parseInt and stored as seconds, so each must be a
     * plain integer.
     */
    String[] lockTypeOptions = {"Pattern", "Password"},
            intervalOptions = {"1", "2", "3"};

    /**
     * Static so the nested static dialog fragments can read and write the same preferences. Both
     * are set in onCreate, which has to run before either dialog is shown.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    ComponentName adminComponent;
    DevicePolicyManager devicePolicyManager;
    /**
     * Shared between the email dialog's background loader, its adapter and its item-click handler.
     * The adapter wraps this same list, so a clicked position indexes it directly.
     */
    static ArrayList<String> emailList;
    /**
     * While true, the onPause check does not close the screen, because the system device-admin
     * screen belongs to another package and would otherwise count as leaving the app.
     */
    public boolean adminRequestPending;

    /**
     * Builds a request with no targeting or test options. It is passed to the single loadAd call
     * in onCreate.
     */
    private synchronized AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }

    /**
     * Each asset view is registered on the ad view before it is filled, because the getters below
     * return the views registered here. The casts assume the ad_app_install2 layout uses these
     * widget types for these ids.
     */
    private void populateAppInstallAd(NativeAppInstallAd adContent,
                                      NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView
                .findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
        ((MobTextView) adView.getHeadlineView())
                .setText(adContent.getHeadline());
        ((MobTextView) adView.getBodyView()).setText(adContent
                .getBody());
        ((Button) adView.getCallToActionView()).setText(adContent.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(adContent.getIcon().getDrawable());

        // A missing price, store or rating hides only that view. INVISIBLE rather than GONE keeps
        // its space, so the layout does not shift between ads.
        if (adContent.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((MobTextView) adView.getPriceView()).setText(adContent.getPrice());
        }

        if (adContent.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((MobTextView) adView.getStoreView()).setText(adContent.getStore());
        }

        if (adContent.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(adContent.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Called last, after every asset view is registered and filled, so the ad is bound to the
        // completed view.
        adView.setNativeAd(adContent);
    }

    /**
     * Needs setContentView to have run, since every lookup reads activity_settings. The listeners
     * registered here are live before onCreate restores the saved toggle states.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back);
        changeLockLayout = (FrameLayout) findViewById(R.id.llchangelock);
        changePasswordLayout = (FrameLayout) findViewById(R.id.rl_changePassword);
        lockNewAppLayout = (FrameLayout) findViewById(R.id.rl_locknewapp);
        preventUninstallsLayout = (FrameLayout) findViewById(R.id.rl_preventuninstalls);
        intruderSelfieLayout = (FrameLayout) findViewById(R.id.rl_intrudeselfie);
        passwordRecoveryLayout = (FrameLayout) findViewById(R.id.rl_passwordrecovery);
        passwordRecoveryInfoLayout = (FrameLayout) findViewById(R.id.rl_passwordrecoveryinformation);
        vibrationLayout = (FrameLayout) findViewById(R.id.rl_vibration);
        rateAppLayout = (FrameLayout) findViewById(R.id.rl_ratethisapp);
        readPolicyLayout = (FrameLayout) findViewById(R.id.rl_readpolicy);
        lockTypeSpinner = (MaterialSpinner) findViewById(R.id.spnchangelock);
        intervalSpinner = (MaterialSpinner) findViewById(R.id.spnslideinterval);
        lockTypeText = (AnyTextView) findViewById(R.id.txtpasstype);
        lockTypeIcon = (ImageView) findViewById(R.id.imgLocktype);
        intervalText = (AnyTextView) findViewById(R.id.txtinterval);
        lockNewAppToggle = (ToggleButton) findViewById(R.id.toggallocknewapp);
        headerText = (AnyTextView) findViewById(R.id.textView);
        preventUninstallsToggle = (ToggleButton) findViewById(R.id.toggalpreventuninstalls);
        vibrationToggle = (ToggleButton) findViewById(R.id.toggalvibration);
        uninstallProtectionToggle = (ToggleButton) findViewById(R.id.toggaluninstallprotection);
        intruderImage = (ImageView) findViewById(R.id.imageView);

        changePasswordLayout.setOnClickListener(this);
        intruderSelfieLayout.setOnClickListener(this);
        passwordRecoveryLayout.setOnClickListener(this);
        rateAppLayout.setOnClickListener(this);
        readPolicyLayout.setOnClickListener(this);
        passwordRecoveryInfoLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        lockNewAppToggle.setOnCheckedChangeListener(this);
        uninstallProtectionToggle.setOnCheckedChangeListener(this);
        preventUninstallsToggle.setOnCheckedChangeListener(this);
        vibrationToggle.setOnCheckedChangeListener(this);
        // Each touch listener returns false so the toggle still handles the touch and toggles
        // normally. The only effect is raising the matching flag before the checked-change
        // callback.
        vibrationToggle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                vibrationTouched = true;
                return false;
            }
        });
        uninstallProtectionToggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                uninstallProtectionTouched = true;
                return false;
            }
        });
        preventUninstallsToggle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                preventUninstallTouched = true;
                return false;
            }
        });
    }

    /**
     * Request code 1 is matched in onActivityResult to clear adminRequestPending, and to store
     * protected=true when admin rights are granted or to uncheck the toggle when they are not.
     */
    private void requestDeviceAdmin() {
        // Raised before launching so the delayed check in onPause, which runs while the system
        // admin screen is on top, leaves this screen open.
        adminRequestPending = true;
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "Admin Permissions Need To Lock Screen Manually By App.");
        startActivityForResult(intent, 1);
    }

    /**
     * Results are matched by request code. Pattern creation marks the lock as a pattern, and
     * password setup marks it as a password. A cancel on either restores the label, icon and
     * spinner from the stored patternLock value. A confirmed current pattern starts pattern
     * creation, and code 1 settles the device admin request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == changeLockRequestCode && resultCode == RESULT_OK) {
            Toast.makeText(this, "Pattern Set!", Toast.LENGTH_LONG).show();
            prefsEditor.putBoolean("patternLock", true);
            prefsEditor.commit();
            lockTypeText.setText("Change Pattern");
            lockTypeIcon.setBackgroundResource(R.drawable.change_pattern_ic);
            // Index 0 is the "Pattern" item of lockTypeOptions. invalidate redraws the spinner
            // with its new selection.
            lockTypeSpinner.setSelectedIndex(0);
            lockTypeSpinner.invalidate();
        } else if (requestCode == resetPasswordRequestCode
                && resultCode == RESULT_OK) {
            // Reached only after the current pattern was confirmed from the change-password row,
            // so a new pattern can now be drawn.
            Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this,
                    LockPatternActivity.class);
            startActivityForResult(intent, lockPatternRequestCode);
        } else if (requestCode == changeLockRequestCode
                && resultCode == RESULT_CANCELED) {
            if (prefs.getBoolean("patternLock", false)) {
                lockTypeText.setText("Change Pattern");
                lockTypeIcon.setBackgroundResource(R.drawable.change_pattern_ic);
                lockTypeSpinner.setSelectedIndex(0);
            } else {
                lockTypeText.setText("Change Password");
                lockTypeIcon.setBackgroundResource(R.drawable.changepassword_ic);
                lockTypeSpinner.setSelectedIndex(1);
            }
            lockTypeSpinner.invalidate();
        } else if (requestCode == setPasswordRequestCode
                && resultCode == RESULT_OK) {
            lockTypeText.setText("Change Password");
            lockTypeSpinner.setSelectedIndex(1);
            lockTypeSpinner.invalidate();
            lockTypeIcon.setBackgroundResource(R.drawable.changepassword_ic);
            Toast.makeText(this, "Password Set!", Toast.LENGTH_LONG).show();
            prefsEditor.putBoolean("patternLock", false);
            prefsEditor.commit();
        } else if (requestCode == setPasswordRequestCode
                && resultCode == RESULT_CANCELED) {
            if (prefs.getBoolean("patternLock", false)) {
                lockTypeText.setText("Change Pattern");
                lockTypeIcon.setBackgroundResource(R.drawable.change_pattern_ic);
                lockTypeSpinner.setSelectedIndex(0);
            } else {
                lockTypeText.setText("Change Password");
                lockTypeIcon.setBackgroundResource(R.drawable.changepassword_ic);
                lockTypeSpinner.setSelectedIndex(1);
            }
            lockTypeSpinner.invalidate();
        } else if (requestCode == 1) {
            // Cleared whatever the outcome, so onPause checks resume.
            adminRequestPending = false;
            if (resultCode == RESULT_OK) {
                prefsEditor.putBoolean("protected", true);
                prefsEditor.commit();
            } else {
                // With uninstallProtectionTouched already true, this call runs the disable branch
                // of onCheckedChanged. That branch stores protected=false and removes the admin
                // component.
                uninstallProtectionToggle.setChecked(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches on which toggle changed. Lock-new-app is stored on every change. The other three
     * toggles use their touched flags so that restoring state in onCreate does not show dialogs,
     * request admin rights or alter the service's locked set.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == lockNewAppToggle) {
            if (buttonView.isChecked()) {
                // Written on every change, including the restore in onCreate, where it rewrites
                // the value just read.
                prefsEditor.putBoolean("locknewapp", true);
            } else {
                prefsEditor.putBoolean("locknewapp", false);
            }
            prefsEditor.commit();
        } else if (buttonView == uninstallProtectionToggle) {
            // Enabling asks for confirmation first. Confirm goes on to the system admin request,
            // and cancel unchecks the toggle, which runs the disable branch below.
            if (buttonView.isChecked() && uninstallProtectionTouched) {
                SweetAlertDialog alertDialog = new SweetAlertDialog(
                        SettingActivity.this,
                        SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Uninstall Protection?")
                        .setContentText(
                                getResources().getString(
                                        R.string.uninstall_protection_text))
                        .setCancelText("No,Cancel!")
                        .setConfirmText("Yes,Enable it!")
                        .showCancelButton(true)
                        .setConfirmClickListener(
                                new SweetAlertDialog.OnSweetClickListener() {

                                    @Override
                                    public void onClick(
                                            SweetAlertDialog sDialog) {
                                        requestDeviceAdmin();
                                        sDialog.dismiss();
                                    }
                                })
                        .setCancelClickListener(
                                new SweetAlertDialog.OnSweetClickListener() {

                                    @Override
                                    public void onClick(
                                            SweetAlertDialog sDialog) {
                                        uninstallProtectionToggle
                                                .setChecked(false);
                                        sDialog.cancel();
                                    }
                                });
                alertDialog.show();
            } else {
                // Returns early when the toggle was turned on from code, or when any change
                // arrives before the first touch. The flag update at the end is then skipped as
                // well.
                if (buttonView.isChecked() || !uninstallProtectionTouched) {
                    return;
                }
                // Turning protection off stores the flag and drops the device admin component
                // straight away, with no confirmation.
                prefsEditor.putBoolean("protected", false);
                prefsEditor.commit();
                ComponentName deviceAdmin = new ComponentName(this,
                        MyAdmin.class);
                DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                mDPM.removeActiveAdmin(deviceAdmin);
            }
            // Left true after any handled change. A later setChecked from code, such as the one
            // after a denied admin request, is then handled as if the user made it.
            uninstallProtectionTouched = true;
        } else if (buttonView == preventUninstallsToggle) {
            LockedAppsStore store = new LockedAppsStore(this);
            String packageName;
            // The package installer moved to a different package on Android M
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                packageName = "com.google.android.packageinstaller";
            } else {
                packageName = "com.android.packageinstaller";
            }
            // The preference and the store's lock state are written on every change, including the
            // restore in onCreate. Only the running service's in-memory set depends on a touch.
            prefsEditor.putBoolean("uninstallp", buttonView.isChecked());
            prefsEditor.commit();
            store.setLockState(packageName, buttonView.isChecked() ? 1 : 0);
            // The static set of MyAppLockService may be null when that service has not filled it,
            // so each update is guarded.
            if (buttonView.isChecked() && preventUninstallTouched) {
                if (MyAppLockService.lockedPackages != null)
                    MyAppLockService.lockedPackages.add(packageName);
            } else if (!buttonView.isChecked() && preventUninstallTouched) {
                store.removePackage(packageName);
                if (MyAppLockService.lockedPackages != null)
                    MyAppLockService.lockedPackages.remove(packageName);
            }

        } else if (buttonView == vibrationToggle) {
            // The first change that arrives without a touch stores nothing and only raises the
            // flag. When onCreate restores vb=true, the stored value is not rewritten. Every later
            // change is stored.
            if (buttonView.isChecked() && vibrationTouched) {
                prefsEditor.putBoolean("vb", true);
                prefsEditor.commit();
            } else if (!buttonView.isChecked() && vibrationTouched) {
                prefsEditor.putBoolean("vb", false);
                prefsEditor.commit();
            } else {
                // Only when the flag is still false on this call.
                vibrationTouched = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == changePasswordLayout) {
            // With a pattern lock, the current pattern must be confirmed, which returns as
            // resetPasswordRequestCode, before a new one is created. A password lock goes straight
            // to ResetActivity.
            if (prefs.getBoolean("patternLock", false)) {
                Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this,
                        LockPatternActivity.class);
                intent.putExtra("fromReset", true);
                startActivityForResult(intent, resetPasswordRequestCode);
            } else {
                Intent intent = new Intent(getApplicationContext(),
                        ResetActivity.class);
                startActivity(intent);
            }
        } else if (v == intruderSelfieLayout) {
            Intent intent = new Intent(getApplicationContext(),
                    Activity_Intruder.class);
            startActivity(intent);
        } else if (v == passwordRecoveryLayout) {
            // Both recovery dialogs are shown as dialog fragments under the same tag. Their
            // onStart expands them to full screen.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            DialogFragment dialogFragment = new MailRecoveryDialog();
            dialogFragment.show(ft, "txn_tag");
        } else if (v == rateAppLayout) {
            // A market URI needs a store app to handle it. When none exists,
            // ActivityNotFoundException falls back to the web store page for the same package
            // name.
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + appPackageName + "&hl=en")));
            }
        } else if (v == passwordRecoveryInfoLayout) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            DialogFragment dialogFragment = new PasswordRecoveryDialog();
            dialogFragment.show(ft, "txn_tag");
        } else if (v == readPolicyLayout) {
            String url = "http://policy.example/SecureGuard.html";
            // No browser to handle the URL gives a toast instead of a crash.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this,
                        "You can See Policy from Google Play Store!",
                        Toast.LENGTH_LONG).show();
            }
        } else if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is visible. The delayed check in onPause treats
        // a screen that is off as a reason to show the lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_settings);
        MyApplication application = (MyApplication) getApplication();
        // Shows the application's own ad only when it reports one as loaded.
        if (application.isAdLoaded()) {
            application.showAd();
        }
        // Configure the lock pattern library
        com.haibison.android.lockpattern.util.Settings.Security.setAutoSavePattern(this, true);

        // The ad unit id comes from the string resource nt. A loaded app install ad is inflated,
        // filled and put in place of whatever the placeholder held, and the placeholder is made
        // visible.
        final AdLoader.Builder builder = new AdLoader.Builder(
                this, getResources().getString(R.string.nt));
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install2, null);
                populateAppInstallAd(nativeAppInstallAd, adView);
                frameLayout.removeAllViews();
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.addView(adView);

            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                .inflate(R.layout.ad_app_install2, null);
                        populateAppInstallAd(nativeAppInstallAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.setVisibility(View.VISIBLE);
                        frameLayout.addView(adView);

                    }
                });
            }
        }).build();
        // Starts one asynchronous load. The listener above runs only if an app install ad arrives.
        adLoader.loadAd(buildAdRequest());

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Set on each creation, replacing the statics that the dialog fragments and the listeners
        // below use.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = SettingActivity.prefs.edit();
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, MyAdmin.class);

        // A fresh list on each creation. The email dialog clears and refills it before reading.
        emailList = new ArrayList<>();
        bindViews();
        lockTypeSpinner.setItems(lockTypeOptions);
        intervalSpinner.setItems(intervalOptions);
        // The lock-type label, icon and spinner index are derived from patternLock, which defaults
        // to false, so a fresh install shows the password state at index 1.
        if (prefs.getBoolean("patternLock", false)) {
            lockTypeText.setText("Change Pattern");
            lockTypeIcon.setBackgroundResource(R.drawable.change_pattern_ic);
            lockTypeSpinner.setSelectedIndex(0);
        } else {
            lockTypeText.setText("Change Password");
            lockTypeIcon.setBackgroundResource(R.drawable.changepassword_ic);
            lockTypeSpinner.setSelectedIndex(1);
        }
        // The checked-change listeners are already registered, so each call that changes a
        // toggle's state runs onCheckedChanged with the touched flags still false.
        lockNewAppToggle.setChecked(prefs.getBoolean("locknewapp", false));
        uninstallProtectionToggle.setChecked(prefs.getBoolean("protected",
                false));
        preventUninstallsToggle.setChecked(prefs.getBoolean("uninstallp", false));
        // Interval defaults to 3. The spinner index is the value minus one, so stored values 1 to
        // 3 select items 0 to 2.
        intervalText.setText(prefs.getInt("interval", 3) + " Seconds");
        intervalSpinner.setSelectedIndex(prefs.getInt("interval", 3) - 1);
        vibrationToggle.setChecked(prefs.getBoolean("vb", false));
        intervalSpinner.setTextSize(14);
        lockTypeSpinner.setTextSize(14);
        intervalSpinner
                .setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                        // The item text is the interval itself. Picking "2" stores 2, and the
                        // label is then reread from preferences to show "2 Seconds".
                        prefsEditor.putInt("interval", Integer.parseInt(item));
                        prefsEditor.commit();
                        intervalText.setText(prefs
                                .getInt("interval", 3) + " Seconds");
                    }
                });
        lockTypeSpinner
                .setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                        // Any selection starts a setup flow chosen by the stored lock type, not by
                        // the item picked. With a password lock, the spinner is reset to index 1
                        // and pattern creation starts under changeLockRequestCode. With a pattern
                        // lock, LockActivity starts with fromSet under setPasswordRequestCode.
                        // Both outcomes come back through onActivityResult.
                        Intent intent;
                        if (!prefs.getBoolean("patternLock",
                                false)) {
                            lockTypeText.setText("Change Password");
                            lockTypeIcon
                                    .setBackgroundResource(R.drawable.changepassword_ic);
                            lockTypeSpinner.setSelectedIndex(1);
                            intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                                    SettingActivity.this,
                                    LockPatternActivity.class);
                            startActivityForResult(intent, changeLockRequestCode);
                        } else {
                            intent = new Intent(getApplicationContext(),
                                    LockActivity.class);
                            intent.putExtra("fromSet", true);
                            startActivityForResult(intent,
                                    setPasswordRequestCode);
                        }
                    }
                });
    }

    /**
     * Full-screen dialog that lists the device's email accounts. The chosen address is stored
     * under email, and the stored address is shown at the top.
     */
    public static class MailRecoveryDialog extends DialogFragment implements
            View.OnClickListener {
        ImageView backButton;
        AnyTextView selectedMailText;
        ListView mailListView;

        /**
         * Starts an AsyncTask on each call. onPreExecute clears the shared list on the UI thread,
         * the account read fills it in the background, and the result is bound to the list view on
         * the UI thread.
         */
        public void loadEmailAccounts() {
            new AsyncTask<Void, Void, Void>() {
                Exception failure;

                // Runs on the background thread. Only accounts whose name matches the email
                // address pattern are added. Any exception is logged and kept in failure, which
                // can leave the list partly filled or empty.
                protected Void fetchAccounts(Void... params) {
                    try {
                        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                        Account[] accounts = AccountManager.get(getActivity())
                                .getAccounts();
                        for (Account account : accounts) {
                            if (emailPattern.matcher(account.name).matches()) {
                                emailList.add(account.name);
                            }
                        }
                    } catch (Exception e) {
                        Log.i("Exception", "Exception:" + e);
                        failure = e;
                    }
                    return null;
                }

                // Runs on the UI thread. An empty list gives a toast, which tells a failed read
                // apart from no email accounts, and the list view is left without an adapter.
                protected void showAccounts(Void result) {
                    super.onPostExecute(result);
                    if (emailList != null && !emailList.isEmpty()) {
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                                getActivity(),
                                android.R.layout.simple_list_item_1, emailList);
                        mailListView.setAdapter(arrayAdapter);
                    } else if (failure != null) {
                        Toast.makeText(getActivity(),
                                "Your accounts could not be read!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(),
                                "You don't have any email registered!",
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return fetchAccounts(params);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Cleared before the background work begins, so reopening the dialog does not
                    // add the same accounts twice.
                    emailList.clear();
                }

                @Override
                protected void onPostExecute(Void result) {
                    showAccounts(result);
                }
            }.execute();
        }

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                this.dismiss();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, R.style.MY_DIALOG);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.activity_mailrecovery,
                    container, false);
            backButton = (ImageView) v.findViewById(R.id.btnback);
            selectedMailText = (AnyTextView) v
                    .findViewById(R.id.txtselectedmail);
            mailListView = (ListView) v.findViewById(R.id.lstmaillist);
            backButton.setOnClickListener(this);
            // Empty until an address has been picked.
            selectedMailText.setText(prefs.getString("email", ""));
            // Called from onCreateView, so the list is reloaded each time the dialog's view is
            // created.
            loadEmailAccounts();
            mailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The clicked row's position indexes emailList, the list the adapter wraps.
                    // The text view and the preference always receive the same address.
                    selectedMailText.setText(emailList.get(position));
                    prefsEditor.putString("email", emailList.get(position))
                            .commit();
                }
            });
            return v;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The size is set in onStart, when the dialog window exists. getDialog returns null
            // when the fragment is not shown as a dialog, so the check skips that case.
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
            }
        }
    }

    /**
     * Full-screen dialog that only displays the stored recovery question and answer. Nothing is
     * edited here.
     */
    public static class PasswordRecoveryDialog extends DialogFragment
            implements
            View.OnClickListener {
        ImageView backButton;
        AnyTextView questionText, answerText;

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                this.dismiss();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, R.style.MY_DIALOG);
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater.inflate(
                    R.layout.activity_passworkrecoveryinformation, container,
                    false);
            backButton = (ImageView) v.findViewById(R.id.btnback);
            answerText = (AnyTextView) v.findViewById(R.id.txtAnswer);
            questionText = (AnyTextView) v.findViewById(R.id.txtQuestion);
            backButton.setOnClickListener(this);
            // The fallback values are shown when no question or answer has been stored.
            answerText.setText(prefs.getString("answer", "(default)"));
            questionText.setText(prefs.getString("question",
                    "What is your best friends name?"));
            return v;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
            }
        }
    }

    /**
     * 500 ms after leaving, the state of the device is checked. A ringing call, or another
     * package's task on top while no admin request is pending, finishes this screen and
     * StartActivity. If the screen is off, the lock screen is started as well. The timer ends
     * after this one check.
     */
    @Override
    protected void onPause() {
        if (telephonyManager != null) {
            // A new Timer is created on every pause. Its task runs once on the timer's own thread.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the task ends the timer thread after this single run.
                    timer.cancel();
                    // An incoming call closes both screens, so that returning from the call does
                    // not leave settings open.
                    if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                        StartActivity.instance.finish();
                        finish();
                    } else {
                        // Only the top task is read. If its top activity's package name does not
                        // contain this app's package name, the user has left the app, and both
                        // screens close unless an admin request is pending.
                        if (!activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().contains(
                                getPackageName()) & !adminRequestPending) {
                            StartActivity.instance.finish();
                            finish();
                        }
                    }
                    // Checked separately from the branches above. A screen that is off starts
                    // StartLockActivity, so the lock appears on return.
                    if (!powerManager.isScreenOn()) {
                        startActivity(new Intent(getApplicationContext(),
                                StartLockActivity.class));
                        StartActivity.instance.finish();
                        finish();
                    }
                }
            };
            // The 500 ms delay gives the next activity time to reach the top of the task before
            // the check runs.
            timer.schedule(task, 500);
        }
        super.onPause();
    }
}
