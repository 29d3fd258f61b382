package pe.talrolor.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: launches the manifest's LAUNCHER activity, follows the activities it starts
 * while they finish, then prints the visible texts of the screen that stays and writes its screenshot.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Null when the manifest declares no launcher activity, and the first getComponent call
		// then throws.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity;
		// An activity that finishes itself during setup and has started another is replaced by
		// that one; the loop stops at the first activity that stays or starts nothing.
		do {
			// The class must extend Activity, or asSubclass throws.
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			intent = shadowOf(activity).getNextStartedActivity();
		} while (activity.isFinishing() && intent != null);
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
		System.out.println("Screenshot: " + Screens.shot(activity, "start").getAbsolutePath());
	}

	/**
	 * Walks the tree depth first. A hidden view ends its whole branch, and empty texts are not
	 * printed.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
