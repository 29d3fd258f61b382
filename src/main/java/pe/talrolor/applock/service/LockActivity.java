/*
 * Shows a four-digit PIN pad that unlocks, sets or resets the stored password. Each digit press,
 * handled by digitClickListener, appends to enteredPassword and enteredDigits, mirrors the text
 * into the disabled passwordBox, plays an optional click, refreshes the four dot toggles through
 * updateDots, and then calls verifyPassword. Once the box holds four characters, verifyPassword
 * picks a path from intent flags read in onCreate: hand the entry to QuestionActivity, save it as
 * the new password, open StartActivity on a match, or clear the entry and shake the layout.
 * onCreate must run first, because it loads the preferences, sound, vibrator and an optional image
 * theme from the app's files directory.
 */
package pe.talrolor.applock.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalraria.StartActivity;

import java.io.File;
import java.util.ArrayList;

import pe.talrolor.applock.AnyTextView;
import pe.talrolor.applock.QuestionActivity;
import pe.talrolor.applock.R;
import pe.talrolor.applock.ResetActivity;

public class LockActivity extends Activity implements OnClickListener {
    Button deleteButton;
    /**
     * Four toggles whose checked state shows how many digits have been entered; only updateDots
     * changes them, based on enteredPassword's length.
     */
    ToggleButton dotIndicator1;
    ToggleButton dotIndicator2;
    ToggleButton dotIndicator3;
    ToggleButton dotIndicator4;
    /**
     * Played on lockLayout after a wrong entry; its end listener calls updateDots, so the dots
     * clear only after the shake finishes.
     */
    Animation shakeAnimation;

    private AdView adView;
    /**
     * Plays the click sound; digit presses play it only after the load-complete callback has set
     * soundLoaded and only when soundEnabled is true.
     */
    SoundPool soundPool;
    int soundId;
    boolean soundLoaded;
    /**
     * Music stream volume as a fraction of its maximum, used for both channels; e.g. volume 6 of a
     * maximum 15 gives 0.4.
     */
    float soundVolume;

    /**
     * Kept disabled so only the on-screen keypad writes to it; verifyPassword reads both its
     * length and its text.
     */
    private EditText passwordBox;
    /**
     * Set from the "vb" preference; it gates only the short tap vibration, while the 300 ms
     * vibration on a wrong entry runs regardless.
     */
    boolean vibrationEnabled;
    Vibrator vibrator;
    boolean soundEnabled;
    SharedPreferences prefs;
    /**
     * Stored password from the "password" preference, compared against the full four-digit entry.
     */
    String password;

    /**
     * Set from the "fromApplock" and "fromSet" intent extras; together with isFromResetPwd they
     * choose which branch verifyPassword takes.
     */
    boolean fromAppLock;
    boolean fromSetPassword;

    /**
     * Shared editor used to write a new password; each write is committed at once before the
     * screen finishes.
     */
    SharedPreferences.Editor prefsEditor;
    LinearLayout lockLayout;
    /**
     * Digits typed so far, kept in step with enteredDigits: digit presses append to both, delete
     * trims both, and a wrong entry clears both.
     */
    String enteredPassword = "";
    ArrayList<String> enteredDigits = new ArrayList<String>();
    /**
     * Theme file names where positions 0 to 9 hold the image for that digit, matching the index
     * order of digitButtons; the delete, forget and dot images are loaded by their literal names
     * in onCreate instead.
     */
    String[] pressedImageNames = { "zero_presed.png", "one_presed.png",
            "two_presed.png", "three_presed.png", "four_presed.png",
            "five_presed.png", "six_presed.png", "seven_presed.png",
            "eight_presed.png", "nine_presed.png", "delete_presed.png",
            "forget_presed.png", "dot_presed.png" };
    /**
     * Unpressed counterparts of pressedImageNames, indexed the same way.
     */
    String[] unpressedImageNames = { "zero_unpresed.png", "one_unpresed.png",
            "two_unpresed.png", "three_unpresed.png", "four_unpresed.png",
            "five_unpresed.png", "six_unpresed.png", "seven_unpresed.png",
            "eight_unpresed.png", "nine_unpresed.png", "delete_unpresed.png",
            "forget_unpresed.png", "dot_unpresed.png" };
    /**
     * Filled in onCreate so that index i holds the button for digit i, which lets the theme loop
     * pair each button with the i-th image name.
     */
    ArrayList<Button> digitButtons = new ArrayList<Button>();
    boolean isFromResetPwd;

    /**
     * Folder of custom theme images inside the app's private files directory.
     */
    String themeDir;

    /**
     * Request code for the QuestionActivity launch made in set-password mode; onActivityResult
     * matches on it.
     */
    final int questionRequestCode = 558;
    AdRequest adRequest;

    /**
     * Does nothing beyond the optional tap vibration until the box holds exactly four characters.
     * The cases are tested in this order: set-password mode, stored password shorter than four,
     * launch from the lock service, launch from password reset, a match, and a mismatch. The
     * middle three fall through to the shared finish() at the end.
     */
    private void verifyPassword() {
        if (vibrationEnabled) {
            vibrator.vibrate(20);
        }
        if (passwordBox.getText().length() == 4) {
            // In set mode the entry is sent to QuestionActivity for a result, and the method
            // returns without finishing; onActivityResult closes this screen once that result
            // comes back.
            if (fromSetPassword) {
                Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
                intent.putExtra("pass", "" + passwordBox.getText());
                intent.putExtra("fromSet", fromSetPassword);
                startActivityForResult(intent, questionRequestCode);
                return;
            }
            // When the stored password is shorter than four characters, the entry goes to
            // QuestionActivity without waiting for a result, and this screen then finishes.
            if (password.length() < 4) {
                Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
                intent.putExtra("pass", "" + passwordBox.getText());
                intent.putExtra("fromSet", fromSetPassword);
                startActivity(intent);
            } else if (fromAppLock) {
                prefsEditor.putString("password", passwordBox.getText().toString());
                prefsEditor.commit();
                Toast.makeText(getApplicationContext(), "Your Password has been Reset", Toast.LENGTH_LONG)
                        .show();
            } else if (isFromResetPwd) {
                final String newPassword = passwordBox.getText().toString();
                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                prefsEditor.putString("password", newPassword);
                prefsEditor.commit();
                startActivity(intent);
                Toast.makeText(getApplicationContext(), "Your Password has been Reset", Toast.LENGTH_LONG)
                        .show();
            } else if (password.equals(passwordBox.getText().toString())) {
                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                finish();
                startActivity(intent);
                return;
            } else {
                passwordBox.setText("");
                enteredPassword = "";
                enteredDigits.clear();
                lockLayout.startAnimation(shakeAnimation);
                vibrator.vibrate(300);
                return;
            }
            finish();
        }
    }


    /**
     * Checks the first N dots for N digits entered; e.g. length 2 checks dots 1 and 2 and unchecks
     * dots 3 and 4. A length above four matches no case and leaves the dots unchanged.
     */
    void updateDots() {
        switch (enteredPassword.length()) {
            case 0:
                dotIndicator1.setChecked(false);
                dotIndicator2.setChecked(false);
                dotIndicator3.setChecked(false);
                dotIndicator4.setChecked(false);
                break;
            case 1:
                dotIndicator1.setChecked(true);
                dotIndicator2.setChecked(false);
                dotIndicator3.setChecked(false);
                dotIndicator4.setChecked(false);
                break;
            case 2:
                dotIndicator1.setChecked(true);
                dotIndicator2.setChecked(true);
                dotIndicator3.setChecked(false);
                dotIndicator4.setChecked(false);
                break;
            case 3:
                dotIndicator1.setChecked(true);
                dotIndicator2.setChecked(true);
                dotIndicator3.setChecked(true);
                dotIndicator4.setChecked(false);
                break;
            case 4:
                dotIndicator1.setChecked(true);
                dotIndicator2.setChecked(true);
                dotIndicator3.setChecked(true);
                dotIndicator4.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * Passes QuestionActivity's OK or CANCELED result on to this activity's own caller and closes.
     * Results with any other request code or result code are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == questionRequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (requestCode == questionRequestCode && resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Handles only the delete and forget buttons; digit buttons use digitClickListener instead.
     */
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.delete:
                // Delete removes the last character with the regex ".$" and the last list entry,
                // then redraws the dots; e.g. "123" becomes "12" and two dots stay checked. With
                // nothing entered it does nothing.
                if (!enteredDigits.isEmpty()) {
                    enteredPassword = enteredPassword.replaceFirst(".$", "");
                    enteredDigits.remove(enteredDigits.size() - 1);
                    updateDots();
                    break;
                }
                break;
            // Forget opens ResetActivity and closes the lock screen. It is reachable only when
            // onCreate attached this listener, which it does unless both the reset and set flags
            // are true.
            case R.id.imgBtnforget:
                startActivity(new Intent(getApplicationContext(), ResetActivity.class));
                finish();
                break;
        }
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_theme1);
        // Applies the same scale transition that onPause applies again when leaving.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_scale);
        adView = (AdView) findViewById(R.id.ad_view);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        themeDir = getFilesDir().getAbsolutePath() + "/Theme";
        lockLayout = (LinearLayout) findViewById(R.id.llllllllllllllllll);
        // Each extra defaults to false when it is absent, so a plain launch compares the entry
        // against the stored password.
        final Intent intent = getIntent();
        if (intent != null) {
            isFromResetPwd = intent.getBooleanExtra("isFromResetPwd", false);
            fromAppLock = intent.getBooleanExtra("fromApplock", false);
            fromSetPassword = intent.getBooleanExtra("fromSet", false);
        }
        final File file = new File(themeDir);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The pool allows up to 10 streams on the music stream. The click loads asynchronously, so
        // presses made before the callback sets soundLoaded play no sound.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new
                                                    SoundPool.OnLoadCompleteListener() {
                                                        public void onLoadComplete(final SoundPool soundPool,
                                                                                   final int sampleId, final int status) {
                                                            soundLoaded = true;
                                                        }
                                                    }
        );
        soundId = soundPool.load(this, R.raw.click, 1);
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        soundVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float) audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        password = prefs.getString("password", "176");
        soundEnabled = prefs.getBoolean("sound_chap", false);
        vibrationEnabled = prefs.getBoolean("vb", false);
        // This second read is the value that is kept; with no stored password it is "123", three
        // characters, so verifyPassword's check for a length below four sends the first full entry
        // to QuestionActivity.
        password = prefs.getString("password", "123");
        prefsEditor = prefs.edit();

        passwordBox = (EditText) findViewById(R.id.lock_editText1);
        passwordBox.setEnabled(false);
        final Button button1 = (Button) findViewById(R.id.imageButton1);
        final Button button2 = (Button) findViewById(R.id.imageButton2);
        final Button button3 = (Button) findViewById(R.id.imageButton3);
        final Button button4 = (Button) findViewById(R.id.imageButton4);
        final Button button5 = (Button) findViewById(R.id.imageButton5);
        final Button button6 = (Button) findViewById(R.id.imageButton6);
        final Button button7 = (Button) findViewById(R.id.imageButton7);
        final Button button8 = (Button) findViewById(R.id.imageButton8);
        final Button button9 = (Button) findViewById(R.id.imageButton9);
        final Button button0 = (Button) findViewById(R.id.imageButton0);
        // Added in digit order 0 to 9, not in the order the buttons were looked up, so that the
        // list index equals the digit.
        digitButtons.add(button0);
        digitButtons.add(button1);
        digitButtons.add(button2);
        digitButtons.add(button3);
        digitButtons.add(button4);
        digitButtons.add(button5);
        digitButtons.add(button6);
        digitButtons.add(button7);
        digitButtons.add(button8);
        digitButtons.add(button9);
        final Button imgBtnforget = (Button) findViewById(R.id.imgBtnforget);
        final AnyTextView promptText = (AnyTextView) findViewById(R.id.lock_textView1);
        // Text color comes from the "colorCode" preference, with a color resource as the fallback.
        promptText.setTextColor(prefs.getInt("colorCode",
                getResources().getColor(R.color.ptn_text_color)));
        deleteButton = (Button) findViewById(R.id.delete);
        // When the reset and set flags are both true, the forget button gets no listener, so
        // tapping it does nothing.
        if (isFromResetPwd && fromSetPassword) {
            promptText.setText("Enter New Password");
        } else {
            imgBtnforget.setOnClickListener(this);
            promptText.setText("Enter Password");
        }
        deleteButton.setOnClickListener(this);
        dotIndicator1 = (ToggleButton) findViewById(R.id.imageView1);
        dotIndicator2 = (ToggleButton) findViewById(R.id.imageView2);
        dotIndicator3 = (ToggleButton) findViewById(R.id.imageView3);
        dotIndicator4 = (ToggleButton) findViewById(R.id.imageView4);
        // Theme images are applied only when the theme folder exists and lists more than six
        // entries; otherwise the layout's own backgrounds stay.
        if (file.exists() && file.list().length > 6) {
            final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.rll_main);
            mainLayout.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
                    .decodeFile(themeDir + "/bg.jpg")));
            // Walks the ten digit buttons and loads the images at the same index from both name
            // arrays. decodeFile returns null for a missing or unreadable file.
            for (int i = 0; i < digitButtons.size(); ++i) {
                final Bitmap unpressedBitmap = BitmapFactory.decodeFile(themeDir + "/"
                        + unpressedImageNames[i]);
                // Logs the image size only; the drawable below is built whether or not the bitmap
                // loaded.
                if (unpressedBitmap != null) {
                    Log.d("main", "bWid : " + unpressedBitmap.getWidth() + "bHei : "
                            + unpressedBitmap.getHeight());
                }
                final Bitmap pressedBitmap = BitmapFactory.decodeFile(themeDir + "/"
                        + pressedImageNames[i]);
                // The two states are exclusive (pressed and not pressed), so the order in which
                // they are added does not change which image is shown.
                final StateListDrawable digitBackground = new StateListDrawable();
                digitBackground.addState(new int[]{-android.R.attr.state_pressed},
                        new BitmapDrawable(getResources(), unpressedBitmap));
                digitBackground.addState(new int[]{android.R.attr.state_pressed},
                        new BitmapDrawable(getResources(),
                                pressedBitmap));
                Log.d("main", "Wid : " + digitBackground.getIntrinsicWidth()
                        + "Hei : " + digitBackground.getIntrinsicHeight());
                digitButtons.get(i).setBackgroundDrawable(
                        digitBackground);
            }
            final Bitmap deleteUnpressedBitmap = BitmapFactory.decodeFile(themeDir
                    + "/delete_unpresed.png");
            final Bitmap deletePressedBitmap = BitmapFactory.decodeFile(themeDir
                    + "/delete_presed.png");
            final StateListDrawable deleteBackground = new StateListDrawable();
            deleteBackground.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(
                    getResources(), deletePressedBitmap));
            deleteBackground.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(
                    getResources(), deleteUnpressedBitmap));
            deleteButton.setBackgroundDrawable(deleteBackground);
            final Bitmap forgetUnpressedBitmap = BitmapFactory.decodeFile(themeDir
                    + "/forget_unpresed.png");
            final Bitmap forgetPressedBitmap = BitmapFactory.decodeFile(themeDir
                    + "/forget_presed.png");
            final StateListDrawable forgetBackground = new StateListDrawable();
            forgetBackground.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(
                    getResources(), forgetPressedBitmap));
            // An empty state set matches every state, and the list is searched in order; this
            // entry must therefore stay after the pressed entry, or the pressed image would never
            // be shown.
            forgetBackground.addState(new int[0], new BitmapDrawable(
                    getResources(), forgetUnpressedBitmap));
            imgBtnforget.setBackgroundDrawable(forgetBackground);
            final Bitmap passwordBackgroundBitmap = BitmapFactory.decodeFile(themeDir
                    + "/pass_bg.png");
            final RelativeLayout passwordBackgroundLayout = (RelativeLayout) findViewById(R.id.rl_passBG);
            // A missing pass_bg.png replaces the layout's background with an empty bitmap drawable
            // instead of keeping the default.
            if (passwordBackgroundBitmap != null) {
                passwordBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(),
                        passwordBackgroundBitmap));
            } else {
                passwordBackgroundLayout.setBackgroundDrawable(new BitmapDrawable());
            }
            final Bitmap iconBackgroundBitmap = BitmapFactory.decodeFile(themeDir
                    + "/icon_bg.png");
            final RelativeLayout iconBackgroundLayout = (RelativeLayout) findViewById(R.id.rlIconBg);
            if (iconBackgroundBitmap != null) {
                iconBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(),
                        iconBackgroundBitmap));
            } else {
                iconBackgroundLayout.setBackgroundDrawable(new BitmapDrawable());
            }
            // The checked and unchecked images are shared, but each dot gets its own
            // StateListDrawable, because one drawable instance tracks a single current state and
            // could not show different dots as checked and unchecked.
            final Bitmap dotCheckedBitmap = BitmapFactory.decodeFile(themeDir
                    + "/dot_presed.png");
            final Bitmap dotUncheckedBitmap = BitmapFactory.decodeFile(themeDir
                    + "/dot_unpresed.png");
            final StateListDrawable dot1Background = new StateListDrawable();
            dot1Background.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(
                    getResources(), dotCheckedBitmap));
            dot1Background.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(
                    getResources(), dotUncheckedBitmap));
            dotIndicator1.setBackgroundDrawable(dot1Background);
            final StateListDrawable dot2Background = new StateListDrawable();
            dot2Background.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(
                    getResources(), dotCheckedBitmap));
            dot2Background.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(
                    getResources(), dotUncheckedBitmap));
            dotIndicator2.setBackgroundDrawable(dot2Background);
            final StateListDrawable dot3Background = new StateListDrawable();
            dot3Background.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(
                    getResources(), dotCheckedBitmap));
            dot3Background.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(
                    getResources(), dotUncheckedBitmap));
            dotIndicator3.setBackgroundDrawable(dot3Background);
            final StateListDrawable dot4Background = new StateListDrawable();
            dot4Background.addState(new int[]{android.R.attr.state_checked}, new BitmapDrawable(
                    getResources(), dotCheckedBitmap));
            dot4Background.addState(new int[]{-android.R.attr.state_checked}, new BitmapDrawable(
                    getResources(), dotUncheckedBitmap));
            dotIndicator4.setBackgroundDrawable(dot4Background);
        }
        // All ten digit buttons share one listener, which tells them apart by view id.
        for (final Button button : digitButtons) {
            button.setOnClickListener(digitClickListener);
        }
        this.shakeAnimation = AnimationUtils.loadAnimation(
                this.getApplicationContext(), R.anim.shake);
        // When the wrong-entry shake ends, updateDots runs against the now empty entry and
        // unchecks all four dots.
        this.shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                updateDots();
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    /**
     * Releases the ad view and the sound pool; no click may be played after this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        soundPool.release();
    }

    public void onPanelClosed(int id, Menu menu) {
        super.onPanelClosed(id, menu);
    }

    /**
     * Pauses the ad view and sets the scale transition used when leaving this screen.
     */
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_scale);
    }

    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Appends the pressed digit to both entry stores and mirrors it into passwordBox, then plays
     * the click, updates the dots and verifies; e.g. pressing 4 and then 2 gives "42" with two
     * dots checked. An id it does not recognize appends nothing but still runs those last three
     * steps.
     */
    OnClickListener digitClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageButton1:
                    enteredDigits.add(
                            "1");
                    enteredPassword = enteredPassword + ""
                            + 1;
                    passwordBox.setText(enteredPassword);
                    break;
                case R.id.imageButton2:
                    enteredDigits.add(
                            "2");
                    enteredPassword = enteredPassword + ""
                            + 2;
                    passwordBox.setText(enteredPassword);
                    break;
                case R.id.imageButton3:
                    enteredDigits.add(
                            "3");
                    enteredPassword = enteredPassword + ""
                            + 3;
                    passwordBox.setText(enteredPassword);
                    break;
                case R.id.imageButton4:
                    enteredDigits.add(
                            "4");
                    enteredPassword = enteredPassword + ""
                            + 4;
                    passwordBox.setText(enteredPassword);
                    break;
                case R.id.imageButton5:
                    enteredDigits.add(
                            "5");
                    enteredPassword = enteredPassword + ""
                            + 5;
                    passwordBox.setText(enteredPassword);
                    break;
                case R.id.imageButton6:
                    enteredDigits.add(
                            "6");
                    enteredPassword = enteredPassword + ""
                            + 6;
                    passwordBox.setText(enteredPassword);
                    break;
                case R.id.imageButton7:
                    enteredDigits.add(
                            "7");
                    enteredPassword = enteredPassword + ""
                            + 7;
                    passwordBox.setText(enteredPassword);
                    break;
                case R.id.imageButton8:
                    enteredDigits.add(
                            "8");
                    enteredPassword = enteredPassword + ""
                            + 8;
                    passwordBox.setText(enteredPassword);
                    break;
                case R.id.imageButton9:
                    enteredDigits.add(
                            "9");
                    enteredPassword = enteredPassword + ""
                            + 9;
                    passwordBox.setText(enteredPassword);
                    break;
                case R.id.imageButton0:
                    enteredDigits.add(
                            "0");
                    enteredPassword = enteredPassword + ""
                            + 0;
                    passwordBox.setText(enteredPassword);
                    break;

                default:
                    break;
            }
            if (soundLoaded && soundEnabled) {
                soundPool.play(soundId, soundVolume, soundVolume, 1, 0,
                        1f);
            }
            // The dots are refreshed before verification, so the fourth dot shows as checked while
            // a wrong entry shakes, until the animation's end clears it.
            updateDots();
            verifyPassword();

        }
    };
}
