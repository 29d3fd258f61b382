package pe.talrolor.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

/**
 * The rate prompt: it counts launches and the days since counting began, and asks once both
 * thresholds are met. Confirm (it opens the store page) and decline stop it for good; cancel
 * starts the count again, so it asks later. refresh asks the media scanner to rescan after vault
 * imports.
 */
public class MediaRefresher {
	private static final String PREFS = "rate_prompt";
	/**
	 * By default it asks after 7 days and 10 launches; init replaces these values.
	 */
	private static RateConfig config = new RateConfig(7, 10);
	private static RateCallback callback;

	public static class RateConfig {
		final int days;
		final int launches;

		public RateConfig(int days, int launches) {
			this.days = days;
			this.launches = launches;
		}
	}

	public interface RateCallback {
		void onCancel();

		void onDecline();

		void onConfirm();
	}

	public static void init(RateConfig rateConfig) {
		config = rateConfig;
	}

	public static void setCallback(RateCallback rateCallback) {
		callback = rateCallback;
	}

	/** Counts one launch; the first also records when counting began. */
	public static void attach(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Only the first launch since a reset sets the start time; the neutral button removes it
		// so counting restarts.
		if (!prefs.contains("since"))
			editor.putLong("since", System.currentTimeMillis());
		editor.putInt("launches", prefs.getInt("launches", 0) + 1).commit();
	}

	public static boolean showIfNeeded(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Whole days, rounded down: 7 days 23 hours counts as 7. A missing start time reads as
		// now, giving 0 days.
		long days = (System.currentTimeMillis() - prefs.getLong("since", System.currentTimeMillis()))
				/ DateUtils.DAY_IN_MILLIS;
		if (prefs.getBoolean("done", false) || prefs.getInt("launches", 0) < config.launches || days < config.days)
			return false;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// A callback replaces the default confirm entirely: the store opens and "done"
					// is set only if the callback does so.
					if (callback != null)
						callback.onConfirm();
					else
						handleConfirm(activity);
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					prefs.edit().putBoolean("done", true).commit();
					if (callback != null)
						callback.onDecline();
				} else {
					// Any other button restarts both counters; the next attach sets a new start
					// time.
					prefs.edit().remove("since").remove("launches").commit();
					if (callback != null)
						callback.onCancel();
				}
			}
		};
		// Not cancelable, so one of the three buttons always decides.
		new AlertDialog.Builder(activity).setTitle("Rate this app")
				.setMessage("If you like this app, please rate it. Thank you!")
				.setPositiveButton("Rate now", listener).setNegativeButton("No, thanks", listener)
				.setNeutralButton("Later", listener).setCancelable(false).show();
		return true;
	}

	/** Opens the store page, as the home screen's Rate item does, and stops asking. */
	public static void handleConfirm(Activity activity) {
		activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("done", true).commit();
		String appPackageName = activity.getPackageName();
		try {
			// Store app first; without one, the web page for the same package opens.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en")));
		}
	}

	public static void refresh(Activity activity) {
		AppLockUtils.rescanMedia(activity, null, null);
	}
}
