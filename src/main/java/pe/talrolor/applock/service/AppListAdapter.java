/*
 * Backs a RecyclerView list of apps in which each row shows a name, an icon and a toggle that
 * locks or unlocks that app. The constructor marks the rows whose package is already stored as
 * locked, and it rebuilds MyAppLockService.lockedPackages from those matches. The toggle listener
 * then keeps three things in step: the store, that static list and the row's checked flag. Turning
 * a row on can start the lock service and check the shared all-apps toggle. Turning a row off
 * clears the "isAllChecked" preference and unchecks that toggle.
 */
package pe.talrolor.applock.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;

import pe.talrolor.applock.AnyTextView;
import pe.talrolor.applock.ImageLoader;
import pe.talrolor.applock.R;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	private final ArrayList<AppInfo> apps;
	public ImageLoader imageLoader;
	private Activity activity;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	int screenHeight;

	LockedAppsStore lockedAppsStore;

	public AppListAdapter( Activity activity,
			ArrayList<AppInfo> apps, ImageLoader imageLoader) {
		super();
		this.apps = apps;
		this.imageLoader = imageLoader;
		this.activity = activity;

		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefsEditor = prefs.edit();

		// get screen height
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;

		lockedAppsStore = new LockedAppsStore(activity);

		ArrayList<String> lockedPackages = lockedAppsStore.getLockedApps();

		// The shared static list is replaced rather than appended to, so anything earlier adapters
		// or toggles put there is discarded. Stored packages that are not among apps are never
		// added back.
		MyAppLockService.lockedPackages = new ArrayList<>();

		// Only the app whose package is the stored name is marked and added.
		for (String lockedPackage : lockedPackages) {
			// Every stored name is compared with every listed app. A name stored twice is
			// therefore added to the list twice.
			for (int i = 0; i < apps.size(); i++) {
				if (apps.get(i).packageName.equals(lockedPackage)) {
					MyAppLockService.lockedPackages.add(lockedPackage);
					apps.get(i).checked = true;
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		// A null list reports zero rows.
		if (apps != null) {
			return apps.size();
		} else {
			return 0;
		}
	}

	/**
	 * The "startApplock" flag is committed before the service starts. The toggle listener checks
	 * this flag, so later locks do not start the service again.
	 */
	public void startAppLockService( Context context ) {
		prefsEditor.putBoolean("startApplock", true);
		prefsEditor.commit();

		Intent intent = new Intent(context, MyAppLockService.class);
		context.startService(intent);
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, final int i) {
		final AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
		appViewHolder.container.setTag(appViewHolder);
		// The position is stored on the toggle at each binding, so a recycled toggle always points
		// at the row it currently shows.
		appViewHolder.toggle.setTag(i);
		appViewHolder.appNameView.setText(apps.get(i).getName());

		PackageManager packageManager = activity.getPackageManager();
		String pkgName = apps.get(i).getPackageName();

		ApplicationInfo appInfo = null;
		try {
			appInfo = packageManager.getApplicationInfo(pkgName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}

		// the package may have been removed in the meantime
		if (appInfo != null) {
			String imageLoc = "android.resource://" + pkgName + "/" + appInfo.icon;

			imageLoader.displayImage(imageLoc, appViewHolder.iconView);
		}

		// The listener left over from this view's previous binding is removed first, so restoring
		// the row's state does not count as a toggle.
		appViewHolder.toggle.setOnCheckedChangeListener(null);
		appViewHolder.toggle.setChecked(apps.get(i).isChecked());

		appViewHolder.toggle.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
				// The position comes from the tag set in onBindViewHolder.
				int taggedPosition = (Integer) buttonView.getTag();

				boolean isChecked1 = buttonView.isChecked();

				apps.get(taggedPosition).setChecked(isChecked1);

				if (isChecked1) {
					lockedAppsStore.setLockState(apps.get(taggedPosition).packageName, 1);

					// The add does not check for an existing entry, while remove(Object) below
					// drops only one matching entry.
					MyAppLockService.lockedPackages.add(apps
							.get(taggedPosition).packageName);

					// The all toggle is turned on only when every listed app is stored as locked.
					if(lockedAppsStore.allLocked(apps)) {
						ApplistActivity.allAppsToggle.setChecked(true);
					}

					// The service is started only while the "startApplock" flag is unset or false.
					if (!prefs.getBoolean("startApplock", false)) {
						startAppLockService(activity);
					}

				} else {
					lockedAppsStore.setLockState(apps.get(taggedPosition).packageName, 0);
					MyAppLockService.lockedPackages.remove(apps
							.get(taggedPosition).packageName);

					// Any row turned off means not every app is locked, so the saved all-checked
					// flag and the all-apps toggle are both cleared. skipLock is set to true just
					// before the toggle changes.
					prefsEditor.putBoolean("isAllChecked", false);
					prefsEditor.commit();
					ApplistActivity.skipLock = true;
					ApplistActivity.allAppsToggle.setChecked(false);
				}
			}
		});

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		// attachToRoot is false because RecyclerView adds the row view to the parent itself.
		View view = layoutInflater
				.inflate(R.layout.raw_item, viewGroup, false);

		AppViewHolder viewHolder = new AppViewHolder(view);
		viewHolder.appNameView = (AnyTextView) view
				.findViewById(R.id.appName);

		viewHolder.iconView = (ImageView) view.findViewById(R.id.imageApp);
		viewHolder.toggle = (ToggleButton) view.findViewById(R.id.toggle);
		viewHolder.container = (LinearLayout) view.findViewById(R.id.frameLayout);

		viewHolder.lockedIconView = (ImageView) view.findViewById(R.id.imglocked);
		viewHolder.unlockedIconView = (ImageView) view.findViewById(R.id.imgUnlocked);

		return viewHolder;
	}

	/**
	 * The holder keeps the child views found once in onCreateViewHolder, so each binding only sets
	 * their contents.
	 */
	public static class AppViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout container;
		protected AnyTextView appNameView;
		protected ImageView iconView;
		protected ToggleButton toggle;
		protected ImageView lockedIconView;
		protected ImageView unlockedIconView;

		public AppViewHolder( View itemView) {
			super(itemView);
		}
	}

	@Override
	public void onClick( View v) {
		AppViewHolder holder = (AppViewHolder) v.getTag();


	}
}
