/*
 * Main screen of the app lock. On creation it sets up the rating prompt, loads a native
 * app-install ad into a placeholder, and wires the lock, hide and overflow-menu buttons. It also
 * starts the lock service when at least one app is locked. Each onResume recounts the locked apps
 * from LockedAppsStore, starts or stops MyAppLockService to match, and asks for usage access if it
 * is not allowed. onPause closes the screen on a ringing call, when another package is on top, or
 * when the screen is off; the first two are skipped while permissionDenied is set, and onResume
 * clears that flag.
 */
package com.dalraria;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.admin.MyAdmin;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;
import java.util.List;

import pe.talrolor.applock.AnyTextView;
import pe.talrolor.applock.DrawerHomeActivity;
import pe.talrolor.applock.MediaRefresher;
import pe.talrolor.applock.R;
import pe.talrolor.applock.SettingActivity;
import pe.talrolor.applock.service.ApplistActivity;
import pe.talrolor.applock.service.LockActivity;
import pe.talrolor.applock.service.LockedAppsStore;
import pe.talrolor.applock.service.MyAppLockService;
import pe.talrolor.applock.view.MobTextView;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The activity is also the click listener for the rows of the overflow popup; the main buttons use
 * their own anonymous listeners.
 */
public class StartActivity extends Activity implements OnClickListener {

    /**
     * Assigned in onCreate after the ad load starts; the settings row in onClick uses it as the
     * context for its intent.
     */
    public static StartActivity instance;
    Button appLockButton;
    ActivityManager activityManager;
    TelephonyManager telephonyManager;
    PowerManager powerManager;
    /**
     * Static, so every instance shares it; the permission callbacks write it and checkPermissions
     * returns it.
     */
    static boolean permissionsGranted = false;
    /**
     * Requested together each time the lock or hide button is pressed.
     */
    static String[] permissions = new String[]{
            READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA, READ_PHONE_STATE, GET_ACCOUNTS
    };
    static String permissionMessage =
            "Our App need some permission to use app. If you denied the permissions then our app do not work properly!";
    AnyTextView lockCountView;
    static Permissions.Options dialogConfig = new Permissions.Options().setRationaleDialogTitle("Info").setSettingsDialogTitle("Warning");
    /**
     * A new popup is built on every press of the more button; the row handlers dismiss it, and
     * they can only run while it exists because the rows live inside it.
     */
    PopupWindow morePopup;
    /**
     * Taken from prefs in onCreate; startLockService and stopLockService use it to record the
     * service state under "startApplock".
     */
    Editor editor;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_start);
        MediaRefresher.init(new MediaRefresher.RateConfig(1, 3));
        // Cancel and decline do nothing; only a confirm hands control back to MediaRefresher.
        MediaRefresher.setCallback(new MediaRefresher.RateCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDecline() {

            }

            @Override
            public void onConfirm() {
                MediaRefresher.handleConfirm(StartActivity.this);
            }
        });
        MediaRefresher.attach(this);

        // Built before buildPermissionDialog and before onResume runs, because onResume calls
        // dismiss on it and would throw on null.
        permissionAlert =
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("Need Permission!").setContentText
                        ("Need A Special permission to our app to work with app lock!").setConfirmText("Yes,Grant it!");

        buildPermissionDialog();

        // The ad unit id is read from the string resource nt.
        final AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.nt));
        // A loaded ad is inflated from ad_app_install2, filled by populateAdView and put into the
        // placeholder, which is then made visible.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd unifiedNativeAd) {
                FrameLayout frameLayout =
                        (FrameLayout) findViewById(R.id.fl_adplaceholder);
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install2, null);
                populateAdView(unifiedNativeAd, adView);
                // Clearing first means a later ad replaces the current one instead of stacking
                // beside it.
                frameLayout.removeAllViews();
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.addView(adView);
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd unifiedNativeAd) {
                        FrameLayout frameLayout =
                                (FrameLayout) findViewById(R.id.fl_adplaceholder);
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                .inflate(R.layout.ad_app_install2, null);
                        populateAdView(unifiedNativeAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.setVisibility(View.VISIBLE);
                        frameLayout.addView(adView);
                    }
                });
            }

        };

        // The listener is attached before build so this loader uses it; a single request is sent.
        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(buildAdRequest());
        instance = this;
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        lockCountView = (AnyTextView) findViewById(R.id.lockcount);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        appLockButton = (Button) findViewById(R.id.btnApplock);
        // The view is recorded before the check; the app list opens only when checkPermissions
        // returns true.
        appLockButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                lastClickedView = v;
                if (checkPermissions())
                    startActivity(new Intent(getApplicationContext(), ApplistActivity.class));
            }
        });


        findViewById(R.id.btnDataHide).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                lastClickedView = v;
                if (checkPermissions()) {
                    Intent intent = new Intent(StartActivity.this, DrawerHomeActivity.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.btnMore).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A background drawable is set so that, with outside touch enabled, tapping
                // outside the popup closes it.
                morePopup = new PopupWindow(StartActivity.this);
                morePopup.setBackgroundDrawable(new BitmapDrawable());
                LayoutInflater layoutInflater = getLayoutInflater();
                View customView = layoutInflater.inflate(R.layout.pop_window, null);
                morePopup.setContentView(customView);
                LinearLayout llsetting = (LinearLayout) customView.findViewById(R.id.llSetting);
                LinearLayout llrate = (LinearLayout) customView.findViewById(R.id.llRate);
                LinearLayout llmore = (LinearLayout) customView.findViewById(R.id.llMore);
                LinearLayout llshareapp = (LinearLayout) customView.findViewById(R.id.llshareapp);
                // All five rows go to this activity's onClick, which tells them apart by view id.
                llsetting.setOnClickListener(StartActivity.this);
                ((LinearLayout) customView.findViewById(R.id.llUninstall)).setOnClickListener(StartActivity.this);
                llrate.setOnClickListener(StartActivity.this);
                llmore.setOnClickListener(StartActivity.this);
                llshareapp.setOnClickListener(StartActivity.this);
                morePopup.setFocusable(true);
                morePopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                morePopup.setOutsideTouchable(true);
                // Anchored below the more button itself.
                morePopup.showAsDropDown(v);

            }
        });

        // With two locked apps the label reads "(2 APP LOCKED)"; the service is started only when
        // the count is above zero, and onResume repeats this check.
        int lockedAppCount = (new LockedAppsStore(getApplicationContext())).getLockedApps().size();
        lockCountView.setText("(" + lockedAppCount + " APP LOCKED)");
        if (lockedAppCount > 0)
            startLockService();

    }

    @Override
    protected void onPause() {

        // Close on an incoming call or when another app comes to the front,
        // unless a permission request has just sent us to the background.
        if (telephonyManager != null) {
            // The call state is read on every pause, so an incoming call that pulls the user away
            // closes this screen.
            int callState = telephonyManager.getCallState();
            if (callState == TelephonyManager.CALL_STATE_RINGING) {

                // After a denial, permissionDenied stays true until the next onResume, so a pause
                // in that window keeps the screen open.
                if (!permissionDenied)
                    finish();
            } else {
                boolean minimize = true;
                // Only the top task is fetched. If its top activity's package name contains this
                // app's package, the pause came from moving within the app and the screen stays
                // open.
                List<RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().contains(getPackageName()))
                    minimize = false;
                // The non-short-circuit & gives the same result as && here, since both operands
                // are plain booleans.
                if (minimize & !permissionDenied)
                    finish();

            }
            // A screen that goes off always ends here, whatever permissionDenied holds:
            // LockActivity is started with FLAG_ACTIVITY_CLEAR_TOP and this screen closes, so
            // returning requires unlocking.
            if (!powerManager.isScreenOn()) {
                Intent start = new Intent(getApplicationContext(), LockActivity.class);
                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(start);
                finish();

            }
        }

        // The super call comes after the checks, so finish is requested before the pause
        // completes.
        super.onPause();
    }

    @Override
    protected void onResume() {

        // The count is read again on every resume so changes made on other screens show up. With
        // zero locked apps the service is stopped and the rating prompt is skipped.
        if (appLockButton != null) {
            int lockedAppCount = (new LockedAppsStore(this)).getLockedApps().size();
            lockCountView.setText("(" + lockedAppCount + " APP LOCKED)");
            if (lockedAppCount > 0) {
                startLockService();
                MediaRefresher.showIfNeeded(this);
            } else
                stopLockService();
        }
        // Usage-stats access is checked only on API 21 and above. When it is not allowed, the
        // warning dialog is shown again on each resume; when it is allowed, any dialog still open
        // is dismissed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), getPackageName());
            if (mode != AppOpsManager.MODE_ALLOWED)
                showUsageAccessDialog();
            else
                permissionAlert.dismiss();
        }

        // Cleared last, so the pause checks honor only a denial made since the previous resume.
        permissionDenied = false;
        super.onResume();
    }

    /**
     * Registers each asset view with the ad view, fills the headline, body, button and icon, and
     * shows price, store and rating only when the ad provides them.
     */
    private void populateAdView(NativeAppInstallAd nativeAd,
                                NativeAppInstallAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
        ((MobTextView) (adView.getHeadlineView())).setText(nativeAd.getHeadline());

        ((MobTextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        // INVISIBLE rather than GONE keeps the space, so the layout does not shift between ads
        // with and without a price; store and rating follow the same rule.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((MobTextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((MobTextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Called after every asset view is registered and filled, so the ad view binds to the
        // complete layout.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a fresh request with no extra targeting on each call.
     */
    private synchronized AdRequest buildAdRequest() {

        return (new AdRequest.Builder()).build();
    }

    /**
     * Replaces the confirm listener on the shared dialog on every call, then shows it.
     */
    private void showUsageAccessDialog() {
        permissionAlert.setConfirmClickListener(new OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                PackageManager packageManager = getPackageManager();
                // The action string is the one behind Settings.ACTION_USAGE_ACCESS_SETTINGS.
                Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The settings screen is opened with request code 7 only when some activity can
                // handle the intent; otherwise a toast asks the user to open it manually. The
                // dialog is dismissed in both cases.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, 7);
                } else {
                    Toast.makeText(getBaseContext(), "Please open settings, your model can't be forced to open it!", Toast
                            .LENGTH_LONG).show();
                }
                sweetAlertDialog.dismiss();

            }
        }).show();
    }

    Dialog permissionDialog;
    /**
     * Public and instance-level: the onDenied callback sets it, onPause reads it, and onResume
     * clears it.
     */
    public boolean permissionDenied;
    SweetAlertDialog permissionAlert;
    private View lastClickedView;

    /**
     * commit writes the flag synchronously, so "startApplock" is stored as true before the service
     * is started; stopLockService mirrors this with false.
     */
    public void startLockService() {
        editor.putBoolean("startApplock", true);
        editor.commit();
        Intent serviceIntent = new Intent(getApplicationContext(), MyAppLockService.class);
        startService(serviceIntent);
    }

    public void stopLockService() {
        editor.putBoolean("startApplock", false);
        editor.commit();
        Intent serviceIntent = new Intent(getApplicationContext(), MyAppLockService.class);
        stopService(serviceIntent);
    }

    /**
     * The library's callbacks update the flags, and the method returns whatever permissionsGranted
     * holds once Permissions.check returns. A result delivered later only affects the next call.
     */
    public boolean checkPermissions() {
        Permissions.check(this, permissions, permissionMessage, dialogConfig, new PermissionHandler() {
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                permissionsGranted = false;
                permissionDenied = true;
            }

            @Override
            public void onGranted() {
                permissionsGranted = true;

            }
        });
        return permissionsGranted;
    }

    /**
     * Searches the store for the publisher's apps and shows a toast when no app can handle the
     * market URI.
     */
    public void openPublisherPage() {
        Uri uri = Uri.parse("market://search?q=pub:Example Studio");
        Intent goToPublisherPage = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToPublisherPage);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a non-cancelable, untitled dialog with a transparent background. Its OK button opens
     * this app's details screen in system settings with request code 168 and leaves the dialog
     * open.
     */
    void buildPermissionDialog() {
        permissionDialog = new Dialog(this.getApplicationContext());
        permissionDialog.setCancelable(false);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        permissionDialog.setContentView(R.layout.permission_take_dialog);
        ((Button) permissionDialog.findViewById(R.id.btnOkClose)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity.this.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())), 168);
            }
        });
    }

    /**
     * Handles the overflow popup rows by view id; every branch dismisses the popup.
     */
    @Override
    public void onClick(View v) {

        lastClickedView = v;
        switch (v.getId()) {
            case R.id.llRate:

                morePopup.dismiss();
                final String appPackageName = getPackageName();
                // The market URI is tried first, and the web store page is the fallback when no
                // app handles it.
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName
                                    + "&hl=en")));
                }
                break;

            case R.id.llUninstall:
                morePopup.dismiss();
                SweetAlertDialog sd = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Uninstall?")
                        .setContentText("If you will uninstall this app then your secure data will be lost!!")
                        .setConfirmText("Yes,Uninstall it!").setCancelText("No,Secure it!")
                        .showCancelButton(true).setConfirmClickListener(new OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // An active device admin blocks uninstalling, so the admin is
                                // removed before the delete screen opens.
                                ComponentName compName = new ComponentName(StartActivity.this, MyAdmin.class);
                                DevicePolicyManager devicePolicyManager =
                                        (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                                boolean isActive = devicePolicyManager.isAdminActive(compName);
                                if (isActive)
                                    devicePolicyManager.removeActiveAdmin(compName);
                                // ACTION_DELETE with this package's URI opens the system uninstall
                                // prompt for the app.
                                Intent intent = new Intent(Intent.ACTION_DELETE);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                                sDialog.dismiss();
                            }
                        }).setCancelClickListener(new OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        });
                sd.show();
                break;
            case R.id.llshareapp:
                morePopup.dismiss();
                // Sends plain text through a chooser, so the user picks the sharing app each time.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Share Application");
                share.putExtra(Intent.EXTRA_TEXT, "Install " + getString(R.string.app_name) + "\nAnd Secure Your Data and Lock Your Apps. "
                        + "Install App from https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en \n Share app with your Friends! \n Thank You!");
                startActivity(Intent.createChooser(share, "Share Application"));
                break;
            case R.id.llMore:
                morePopup.dismiss();
                openPublisherPage();
                break;
            case R.id.llSetting:
                // The popup is dismissed after the settings screen is started, unlike the other
                // rows, which dismiss it first.
                Intent i = new Intent(instance, SettingActivity.class);
                startActivity(i);
                morePopup.dismiss();
                break;
        }
    }

}
