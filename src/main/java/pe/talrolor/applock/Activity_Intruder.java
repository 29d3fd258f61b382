/*
 * Shows the intruder-photo settings and the photos already taken. onCreate loads "intruder" and
 * "attempt" from the default shared preferences into the toggle and spinner, and writes each
 * change straight back. onResume rebuilds the photo list every time the screen comes back, so
 * photos taken while it was away appear.
 */
package pe.talrolor.applock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import pe.talrolor.applock.service.CamerService;

/**
 * Intruder selfie settings, opened from SettingActivity. "intruder" turns the photo on or off and
 * "attempt" is the number of wrong PINs before it; AppLockActivity reads both. Below them the
 * photos CamerService took are shown, newest first.
 */
public class Activity_Intruder extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Index i of these items stands for i+1 wrong attempts, so the stored "attempt" count is shown
     * at index count-1.
     */
    String[] attemptOptions = {"1", "2", "3", "4", "5"};
    SharedPreferences prefs;
    ImageView backButton;
    ToggleButton intruderToggle;
    MaterialSpinner attemptSpinner;
    AnyTextView noPhotosText;
    LinearLayout photoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        backButton = (ImageView) findViewById(R.id.btnback);
        intruderToggle = (ToggleButton) findViewById(R.id.toggleintruder);
        attemptSpinner = (MaterialSpinner) findViewById(R.id.spnattempt);
        noPhotosText = (AnyTextView) findViewById(R.id.txtnophotos);
        photoList = (LinearLayout) findViewById(R.id.llphotos);

        backButton.setOnClickListener(this);
        intruderToggle.setChecked(prefs.getBoolean("intruder", false));
        intruderToggle.setOnCheckedChangeListener(this);
        attemptSpinner.setItems(attemptOptions);
        // With no stored value, the default 2 selects index 1, which is "2".
        attemptSpinner.setSelectedIndex(prefs.getInt("attempt", 2) - 1);
        attemptSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The item text is one of attemptOptions, so parseInt gets a digit; the count is
                // stored, not the spinner index.
                prefs.edit().putInt("attempt", Integer.parseInt(item)).commit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPhotos();
    }

    void showPhotos() {
        // Clearing first matters because this runs on every resume; without it each return would
        // add every photo again.
        photoList.removeAllViews();
        File[] photos = CamerService.photoFolder(this).listFiles();
        // listFiles gives null when the folder is missing, as it is before the first photo, or
        // can't be read; an empty array keeps the loop and the empty text working.
        if (photos == null) {
            photos = new File[0];
        }
        // Names end in the capture time in milliseconds, so for numbers of equal length reverse
        // name order is newest first, e.g. intruder_2000.jpg before intruder_1000.jpg.
        Arrays.sort(photos, Collections.reverseOrder());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, a sixteenth of the pixels: a 4000x3000
        // photo becomes 1000x750, keeping many rows within memory.
        options.inSampleSize = 4;
        for (File photo : photos) {
            ImageView image = new ImageView(this);
            // Row height is 240dp in pixels; at density 2.0 that is 480 px.
            image.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (240 * getResources().getDisplayMetrics().density)));
            try (FileInputStream in = new FileInputStream(photo)) {
                // decodeStream returns null for data it can't decode, and the row is then left
                // empty; a file that fails to open is logged and its row is still added.
                image.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
            } catch (IOException e) {
                Log.e("Activity_Intruder", "Photo not read: " + e);
            }
            image.setContentDescription(photo.getName());
            photoList.addView(image);
        }
        // The "no photos" text shows only when the folder holds no files.
        noPhotosText.setVisibility(photos.length == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        prefs.edit().putBoolean("intruder", isChecked).commit();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if (v == backButton) {
            onBackPressed();
        }
    }
}
