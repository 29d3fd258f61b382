/*
 * Base activity that gets write access to external storage before a subclass goes on. A subclass
 * sets the Snackbar anchor view and calls ensurePermission. If access is already held,
 * onPermissionGranted runs at once; otherwise the system request dialog appears. A granted result
 * also leads to onPermissionGranted. Any other result runs onPermissionPrepare, then shows a
 * persistent Snackbar that either asks again or, when the system no longer suggests a rationale,
 * opens this app's settings page.
 */
package pe.talrolor.applock.ImageSelect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import pe.talrolor.applock.R;

public class StoragePermissionActivity extends AppCompatActivity {

    private final int retryCount = 4;
    private final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Must be set through setRootView before any denial can arrive, since both Snackbars anchor to
     * it.
     */
    protected View rootView;

    private void checkPermission() {

        // Explain why the permission is needed if the system suggests it.
        if (shouldShowRequestPermissionRationale(permissions[0])) {
            showRationale();
            return;
        }

        // Otherwise point the user to the app settings to grant it there.
        showSettingsPrompt();
    }

    private void showRationale() {
        Snackbar.make(rootView, getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request the permission
                        StoragePermissionActivity.this.requestPermissions(permissions, 1000);
                    }
                })
                .show();
    }

    private void showSettingsPrompt() {
        Snackbar.make(rootView, getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri packageUri = Uri.fromParts(getString(R.string.permission_package), getPackageName(), null);
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // NO_HISTORY keeps the settings screen off the back stack once the user
                        // leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.setData(packageUri);
                        startActivityForResult(intent, 1000);
                    }
                })
                .show();
    }

    private void refreshPermission() {

        // Let subclasses prepare before checking again
        onPermissionPrepare();

        // Show the rationale or point to the settings
        checkPermission();
    }

    protected void onPermissionGranted() {

    }

    protected void onPermissionPrepare() {

    }

    protected void setRootView(View view) {
        this.rootView = view;
    }

    /**
     * Only the first and sole entry of permissions is checked and requested.
     */
    protected void ensurePermission() {
        if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, 1000);
            return;
        }

        onPermissionGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result with any request code other than 1000 falls through to refreshPermission. So
        // does an empty grantResults array, as when the request is interrupted. Any first result
        // other than PERMISSION_DENIED counts as granted.
        if (requestCode == 1000 && grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            onPermissionGranted();
            return;
        }
        refreshPermission();
    }
}
