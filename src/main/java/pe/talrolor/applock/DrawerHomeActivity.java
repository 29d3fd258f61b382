/*
 * Hosts the data vault fragments and publishes itself and its toolbar views through static fields,
 * so fragments can set the folder title and icon and take over the back key without holding a
 * reference. Every onCreate overwrites these fields, so they point at the latest instance. A back
 * press goes to the registered listener when one is set, and to the normal back handling
 * otherwise.
 */
package pe.talrolor.applock;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Data vault home: a toolbar with the folder title and the folder/add icon above the R.id.frame
 * container, which starts with the DataLockerFragment menu. The vault fragments reach it through
 * the static members.
 */
public class DrawerHomeActivity extends AppCompatActivity {

    /**
     * A fragment registers this to handle the back key itself, for example to leave a subfolder
     * instead of closing the screen.
     */
    public interface BackPressedListener {
        void onBack();
    }

    public static Activity activity;
    public static String folderPath;
    public static String folderName;
    /**
     * Copied once, when this class is first loaded.
     */
    public static String rootFolderName = DataLockerFragment.rootFolderName;
    public static ImageView folderIcon;
    private static Toolbar toolbar;
    private static TextView titleView;
    private static BackPressedListener backPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_home);
        activity = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        folderIcon = (ImageView) findViewById(R.id.folder_icon);
        // The listener is static, so it is reset here to drop one left by a fragment of an earlier
        // instance.
        backPressedListener = null;
        // After a recreation the fragment manager restores the previous fragment itself; replacing
        // it here would throw that state away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new DataLockerFragment()).commit();
        }
    }

    public static Toolbar getToolbar() {
        return toolbar;
    }

    public static String getAppPackage() {
        return activity.getPackageName();
    }

    /**
     * Returns the latest created instance; it is null before the first onCreate.
     */
    public static Context getAppContext() {
        return activity;
    }

    /**
     * Needs onCreate to have run first, since titleView and folderIcon are only set there.
     */
    public static void showFolderTitle(String title) {
        titleView.setText(title);
        folderIcon.setVisibility(View.VISIBLE);
    }

    public void setBackPressedListener(BackPressedListener listener) {
        backPressedListener = listener;
    }

    public static void clearBackPressedListener() {
        backPressedListener = null;
    }

    @Override
    public void onBackPressed() {
        // A set listener consumes the press entirely, so the activity does not close.
        if (backPressedListener != null) {
            backPressedListener.onBack();
        } else {
            super.onBackPressed();
        }
    }
}
