// Stand-in for the support library's android.support.v7.app.AppCompatActivity (appcompat-v7 is not
// served here): a FragmentActivity of the served support-v4 r7 jar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
