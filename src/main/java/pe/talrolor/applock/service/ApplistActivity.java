/*
 * Lists the user's installed non-system apps so each can be locked, and holds switches for
 * Bluetooth and Wi-Fi locking and for locking every listed app at once. onCreate wires views and
 * preferences, requests a native install ad for a placeholder, then starts AppLoadTask.
 * AppLoadTask reads the package list on a worker thread and, back on the UI thread, builds the
 * adapter and arms the all-apps toggle. That toggle runs LockAllTask, which writes every app's
 * state to LockedAppsStore off the UI thread, then refreshes the service's locked list and the
 * adapter. Each time the screen resumes, the lock service is stopped.
 */
package pe.talrolor.applock.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pe.talrolor.applock.ImageLoader;
import pe.talrolor.applock.MyApplication;
import pe.talrolor.applock.R;
import pe.talrolor.applock.view.MobTextView;

/**
 * The activity is its own checked-change listener, so the Bluetooth, Wi-Fi and all-apps toggles
 * share one handler that dispatches on view id.
 */
@SuppressLint("NewApi")
public class ApplistActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Static, so it is reachable without an activity reference. It is assigned only in showApps,
     * so it stays null until the app list has been shown.
     */
    static ToggleButton allAppsToggle;
    /**
     * While set, turning the all-apps toggle off leaves every app and stored state unchanged. It
     * is cleared on each resume and after a lock-all run.
     */
    static boolean skipLock;
    ActivityManager activityManager;
    AppListAdapter appAdapter;
    /**
     * Replaced by a new list on the worker thread in loadInstalledApps. The UI thread reads it
     * only after AppLoadTask finishes, and LockAllTask changes its elements in place.
     */
    ArrayList<AppInfo> appList;
    /**
     * True from LockAllTask.onPreExecute until onLockAllFinished. Both run on the UI thread, so a
     * toggle event in between is ignored rather than starting a second run.
     */
    boolean allTaskRunning;
    ToggleButton bluetoothToggle;
    ToggleButton wifiToggle;
    ImageView backButton;
    ImageLoader imageLoader;
    PowerManager powerManager;
    SharedPreferences prefs;
    SharedPreferences.Editor prefEditor;
    TelephonyManager telephonyManager;
    LockedAppsStore lockStore;
    String logTag = "main";
    /**
     * Progress shown while AppLoadTask loads. LockAllTask keeps its own dialog field, which hides
     * this one inside that class.
     */
    SweetAlertDialog progressDialog;


    /**
     * Each asset view is registered with the ad view first, because the getters used below return
     * exactly the views registered here.
     */
    private void populateAdView(NativeAppInstallAd unifiedNativeAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));


        // Some assets are guaranteed to be in every NativeAppInstallAd.
        ((MobTextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((MobTextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());


        // Optional assets are hidden with INVISIBLE rather than GONE, so the layout keeps their
        // space whether or not the ad supplies them.
        if (unifiedNativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((MobTextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
        }

        if (unifiedNativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((MobTextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
        }

        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(unifiedNativeAd);
    }


    /**
     * Builds a request with no targeting options. It is called once, when onCreate loads the
     * native ad.
     */
    private synchronized AdRequest buildAdRequest() {

        return new AdRequest.Builder()
                .build();
    }

    /**
     * The launcher icon serves as both the loading and the failure image. RGB_565 stores 2 bytes
     * per pixel instead of ARGB_8888's 4, which halves the memory of each cached bitmap.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.ic_launch)
                .showImageOnLoading(R.mipmap.ic_launch)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.memoryCache(new WeakMemoryCache());
        config.defaultDisplayImageOptions(options);
        config.build();
    }

    /**
     * Runs on AppLoadTask's worker thread, so it must not touch views. It rebuilds appList from
     * scratch on every call.
     */
    public void loadInstalledApps() {
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        appList = new ArrayList<AppInfo>();
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo packageInfo = packs.get(i);
            // A package whose FLAG_SYSTEM bit is set is skipped, so only user-installed apps are
            // listed.
            if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                // The case-insensitive match against this app's own package keeps it out of its
                // own list.
                if (!packageInfo.applicationInfo.packageName.equalsIgnoreCase(getPackageName())) {
                    String label = packageInfo.applicationInfo.loadLabel(
                            getPackageManager()).toString();
                    String packageName = packageInfo.applicationInfo.packageName;
                    appList.add(new AppInfo(label, packageName));
                    // Each listed package is handed to the store with state 0 before showApps asks
                    // the store whether all listed apps are locked.
                    this.lockStore.addPackage(packageName, 0);
                }
            }
        }
        // Sorting happens once, after the whole list is built, so the adapter receives it already
        // ordered by label.
        Collections.sort(appList, new AppNameComparator());
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The two feature switches are saved with commit, which writes synchronously before the
        // handler returns.
        switch (compoundButton.getId()) {
            case R.id.toggleBluetooth:
                this.prefEditor.putBoolean("isbtLock", isChecked).commit();
                break;
            case R.id.toggleWifi:
                this.prefEditor.putBoolean("iswifiLock", isChecked).commit();
                break;
            case R.id.toggleButton_all:
                if (!this.allTaskRunning) {
                    // new Void[0] is passed as the varargs array itself, which is what lets
                    // doInBackground cast its parameter to Void[].
                    new LockAllTask(isChecked).execute(new Void[0]);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applists);
        MyApplication application = (MyApplication) getApplication();

        if (application.isAdLoaded()) {
            application.showAd();
        }
        initImageLoader();
        // The native ad uses the unit id from R.string.nt. When an ad arrives, it replaces
        // whatever the placeholder holds and the placeholder is made visible.
        final AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this,
                getResources().getString(R.string.nt));
                adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd unifiedNativeAd) {
                        FrameLayout frameLayout =
                                (FrameLayout) findViewById(R.id.fl_adplaceholder);
                        // Inflated with no parent because the view is added to the placeholder a
                        // few lines below.
                        NativeAppInstallAdView adView = (NativeAppInstallAdView)
                                getLayoutInflater()
                                        .inflate(R.layout.ad_app_install2, null);
                        populateAdView(unifiedNativeAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.setVisibility(View.VISIBLE);
                        frameLayout.addView(adView);


                    }
                });
                adLoaderBuilder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {

                        adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd unifiedNativeAd) {
                                FrameLayout frameLayout =
                                        (FrameLayout) findViewById(R.id.fl_adplaceholder);
                                NativeAppInstallAdView adView = (NativeAppInstallAdView)
                                        getLayoutInflater()
                                                .inflate(R.layout.ad_app_install2, null);
                                populateAdView(unifiedNativeAd, adView);
                                frameLayout.removeAllViews();
                                frameLayout.setVisibility(View.VISIBLE);
                                frameLayout.addView(adView);


                            }
                        });

                    }
                }).build().loadAd(buildAdRequest());

        bluetoothToggle = (ToggleButton) findViewById(R.id.toggleBluetooth);
        wifiToggle = (ToggleButton) findViewById(R.id.toggleWifi);

        this.imageLoader = new ImageLoader(this);
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        this.activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        this.backButton = (ImageView) findViewById(R.id.back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ApplistActivity.this.onBackPressed();
            }
        });
        // The store and preferences must exist before AppLoadTask starts, because its worker
        // thread calls lockStore.addPackage.
        this.lockStore = new LockedAppsStore(this);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefEditor = this.prefs.edit();
        new AppLoadTask().execute(new String[0]);
        // Saved states are applied before the listener is attached, so restoring them does not
        // write them back through onCheckedChanged.
        this.bluetoothToggle.setChecked(this.prefs.getBoolean("isbtLock", false));
        this.wifiToggle.setChecked(this.prefs.getBoolean("iswifiLock", false));
        this.bluetoothToggle.setOnCheckedChangeListener(this);
        this.wifiToggle.setOnCheckedChangeListener(this);

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The lock service is stopped whenever this list comes to the front. skipLock is reset so
        // that a later all-off run clears the stored states again.
        stopService(new Intent(this, MyAppLockService.class));
        skipLock = false;
        super.onResume();
    }

    /**
     * A raw AsyncTask. doInBackground and onPostExecute only cast their arguments and forward them
     * to the typed loadApps and showApps.
     */
    class AppLoadTask extends AsyncTask {
        AppLoadTask() {
        }

        protected String loadApps(String... params) {
            loadInstalledApps();
            return null;
        }

        protected void showApps(String result) {
            progressDialog.dismiss();
            RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(ApplistActivity.this));
            // The adapter is created only here, after appList is complete, so it never sees a
            // partly built list.
            appAdapter = new AppListAdapter(ApplistActivity.this, appList, imageLoader);
            recyclerView.setAdapter(appAdapter);
            allAppsToggle = (ToggleButton)findViewById(R.id.toggleButton_all);
            // The "all" toggle starts checked only when every listed app is stored as locked.
            // The listener is attached after setChecked, so this initial state does not start a
            // LockAllTask.
            allAppsToggle.setChecked(lockStore.allLocked(appList));
            allAppsToggle.setOnCheckedChangeListener(ApplistActivity.this);
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds only because execute receives a String[] (new String[0]), which
            // arrives as the varargs array unchanged. Passing loose arguments would create an
            // Object[] and throw ClassCastException.
            return loadApps((String[])params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            showApps((String)result);
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog = new SweetAlertDialog(ApplistActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#03506D"));
            progressDialog.setTitleText("Getting Apps...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Orders by label with String.compareTo, which is case-sensitive and compares character codes.
     * For example, "Zoo" (Z is 90) sorts before "apple" (a is 97).
     */
    public class AppNameComparator
            implements Comparator
    {
        public AppNameComparator() {}

        public int compare(Object first, Object second)
        {
            return compareByName((AppInfo)first, (AppInfo)second);
        }

        public int compareByName(AppInfo first, AppInfo second)
        {
            return first.getName().compareTo(second.getName());
        }
    }

    /**
     * Applies one lock state to every listed app in the background. lockEnabled is the all-apps
     * toggle's new checked state.
     */
    class LockAllTask extends AsyncTask {
        ProgressDialog progressDialog;
        private final boolean lockEnabled;

        LockAllTask(boolean lockEnabled) {
            this.lockEnabled = lockEnabled;
        }

        protected Void lockAllApps(Void... params) {
            // Prepares a Looper for the worker thread only when it has none, because calling
            // prepare on a thread that already has a Looper throws.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            if (this.lockEnabled) {
                Log.d("main", "IsChecked");
                // The loop ends only through the size check. With 3 apps it stores state 1 three
                // times, then clears skipLock and returns. An empty list returns at once with
                // skipLock cleared.
                for (int i = 0; ; i++) {
                    if (i >= appList.size()) {
                        skipLock = false;
                        return null;
                    }
                    (appList.get(i)).setLocked(true);
                    lockStore.setLockState((appList.get(i)).packageName, 1);
                }
            }
            Log.d("main", "IsNotChecked");
            // With skipLock set, turning the toggle off returns without changing any app or stored
            // state.
            if (skipLock) {
                return null;
            }
            Log.d("main", "IsNotChecked11111");
            // Otherwise every app is marked unlocked in memory and stored with state 0, so the
            // adapter and the store agree.
            for (int j = 0; j < appList.size(); ++j) {
                (appList.get(j)).setLocked(false);
                lockStore.setLockState((appList.get(j)).packageName, 0);
            }
            return null;
        }

        protected void onLockAllFinished(Void result) {
            // The adapter is refreshed because the AppInfo objects it shows were changed in place
            // on the worker thread. Re-binding the rows does not report their new states, so the
            // service's list is read back from the store here, and the service is started the
            // first time apps are locked, as a row's toggle does.
            MyAppLockService.lockedPackages = lockStore.getLockedApps();
            if (lockEnabled && !prefs.getBoolean("startApplock", false)) {
                appAdapter.startAppLockService(ApplistActivity.this);
            }
            appAdapter.notifyDataSetChanged();
            this.progressDialog.dismiss();
            allTaskRunning = false;
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // As in AppLoadTask, the cast relies on execute receiving a Void[] array.
            return lockAllApps((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLockAllFinished((Void) result);
        }

        @Override
        protected void onPreExecute() {
            // The full-screen, translucent, non-cancelable dialog covers the list, so rows cannot
            // be toggled while the states are rewritten.
            this.progressDialog = new ProgressDialog(ApplistActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            allTaskRunning = true;
            super.onPreExecute();
        }
    }
}
