/*
 * Shows a confirmation dialog with the icon and label of the package named in the "packName"
 * extra, and marks that package as locked if the user confirms. Confirming adds the package to
 * MyAppLockService's static list, records it in LockedAppsStore and starts the service. Declining
 * only closes the dialog.
 */
package pe.talrolor.applock.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import pe.talrolor.applock.AnyTextView;
import pe.talrolor.applock.ImageLoader;
import pe.talrolor.applock.R;

public class AddAppDialogActivity extends Activity implements View.OnClickListener {
    String packageName;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_neg:
                break;
            case R.id.btn_pos:
                // The static list is created here when it does not exist yet, so the add below has
                // a list to go into.
                if (MyAppLockService.lockedPackages == null) {
                    MyAppLockService.lockedPackages = new ArrayList<String>();
                }
                MyAppLockService.lockedPackages.add(packageName);
                LockedAppsStore lockedAppsStore = new LockedAppsStore(this);
                // Stores the package with value 1 and then sets its lock state to 1, so the choice
                // is kept beyond the in-memory list.
                lockedAppsStore.addPackage(packageName, 1);
                lockedAppsStore.setLockState(packageName, 1);
                startService(new Intent(getApplicationContext(), MyAppLockService.class));
                break;
            default:
                // Clicks from any other view return without closing the dialog.
                return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing zero for both animation resources suppresses the opening transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_add_app_dialog);
        imageLoader = new ImageLoader(this);
        Intent intent = getIntent();
        if (intent.getExtras() == null) {
            finish();
        }
        packageName = intent.getStringExtra("packName");
        ApplicationInfo info = null;
        try {
            info = getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("main", "Exceptin : " + e);
        }
        // If the package cannot be found, for example because it was removed before the dialog
        // opened, the dialog closes without binding any views.
        if (info == null) {
            finish();
            return;
        }
        String uri = "android.resource://" + packageName + "/" + info.icon;
        // Concatenating with an empty string turns the label CharSequence into a String.
        appLabel = "" + getPackageManager().getApplicationLabel(info);
        findViewById(R.id.btn_pos).setOnClickListener(this);
        findViewById(R.id.btn_neg).setOnClickListener(this);
        AnyTextView tv = (AnyTextView) findViewById(R.id.textView1);
        AnyTextView appname = (AnyTextView) findViewById(R.id.appname);
        appname.setText(appLabel);
        ImageView appimg = (ImageView) findViewById(R.id.appimg);
        imageLoader.displayImage(uri, appimg);
        tv.setText("Do you want to lock this app?");
    }

    ImageLoader imageLoader;
    String appLabel;
}
