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
    ToggleButton dotIndicator1;
    ToggleButton dotIndicator2;
    ToggleButton dotIndicator3;
    ToggleButton dotIndicator4;
    Animation shakeAnimation;

    private AdView adView;
    SoundPool soundPool;
    int soundId;
    boolean soundLoaded;
    float soundVolume;

    private EditText passwordBox;
    boolean vibrationEnabled;
    Vibrator vibrator;
    boolean soundEnabled;
    SharedPreferences prefs;
    String password;

    boolean fromAppLock;
    boolean fromSetPassword;

    SharedPreferences.Editor prefsEditor;
    LinearLayout lockLayout;
    String enteredPassword = "";
    ArrayList<String> enteredDigits = new ArrayList<String>();
    String[] pressedImageNames = { "zero_presed.png", "one_presed.png",
            "two_presed.png", "three_presed.png", "four_presed.png",
            "five_presed.png", "six_presed.png", "seven_presed.png",
            "eight_presed.png", "nine_presed.png", "delete_presed.png",
            "forget_presed.png", "dot_presed.png" };
    String[] unpressedImageNames = { "zero_unpresed.png", "one_unpresed.png",
            "two_unpresed.png", "three_unpresed.png", "four_unpresed.png",
            "five_unpresed.png", "six_unpresed.png", "seven_unpresed.png",
            "eight_unpresed.png", "nine_unpresed.png", "delete_unpresed.png",
            "forget_unpresed.png", "dot_unpresed.png" };
    ArrayList<Button> digitButtons = new ArrayList<Button>();
    boolean isFromResetPwd;

    String themeDir;

    final int requestCode = 558;
    AdRequest adRequest;

    private void b() {
        if (vibrationEnabled) {
            vibrator.vibrate(20);
        }
        if (passwordBox.getText().length() == 4) {
            if (fromSetPassword) {
                Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
                intent.putExtra("pass", "" + passwordBox.getText());
                intent.putExtra("fromSet", fromSetPassword);
                startActivityForResult(intent, requestCode);
                return;
            }
            if (password.length() < 4) {
                Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
                intent.putExtra("pass", "" + passwordBox.getText());
                intent.putExtra("fromSet", fromSetPassword);
                startActivity(intent);
            } else if (fromAppLock) {
                final String string = passwordBox.getText().toString();
                prefsEditor.putString("password", string);
                prefsEditor.commit();
                Toast.makeText(getApplicationContext(), "Your Password has been Reset", Toast.LENGTH_LONG)
                        .show();
            } else if (isFromResetPwd) {
                final String string = passwordBox.getText().toString();
                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                prefsEditor.putString("password", string);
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


    void a() {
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

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 558 && resultCode == -1) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (requestCode == 558 && resultCode == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.delete:
                if (!enteredDigits.isEmpty()) {
                    enteredPassword = enteredPassword.replaceFirst(".$", "");
                    enteredDigits.remove(enteredDigits.size() - 1);
                    a();
                    break;
                }
                break;
            case R.id.imgBtnforget:
                startActivity(new Intent(getApplicationContext(), ResetActivity.class));
                finish();
                break;
        }
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_theme1);
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_scale);
        adView = (AdView) findViewById(R.id.ad_view);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        themeDir = getFilesDir().getAbsolutePath() + "/Theme";
        lockLayout = (LinearLayout) findViewById(R.id.llllllllllllllllll);
        final Intent intent = getIntent();
        if (intent != null) {
            isFromResetPwd = intent.getBooleanExtra("isFromResetPwd", false);
            fromAppLock = intent.getBooleanExtra("fromApplock", false);
            fromSetPassword = intent.getBooleanExtra("fromSet", false);
        }
        final File file = new File(themeDir);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        soundPool = new SoundPool(10, 3, 0);
        soundPool.setOnLoadCompleteListener(new
                                                    SoundPool.OnLoadCompleteListener() {
                                                        public void onLoadComplete(final SoundPool soundPool,
                                                                                   final int n, final int n2) {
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
        password = prefs.getString("password", "123");
        prefsEditor = prefs.edit();

        passwordBox = (EditText) findViewById(R.id.lock_editText1);
        passwordBox.setEnabled(false);
        final Button imageButton = (Button) findViewById(R.id.imageButton1);
        final Button imageButton2 = (Button) findViewById(R.id.imageButton2);
        final Button imageButton3 = (Button) findViewById(R.id.imageButton3);
        final Button imageButton4 = (Button) findViewById(R.id.imageButton4);
        final Button imageButton5 = (Button) findViewById(R.id.imageButton5);
        final Button imageButton6 = (Button) findViewById(R.id.imageButton6);
        final Button imageButton7 = (Button) findViewById(R.id.imageButton7);
        final Button imageButton8 = (Button) findViewById(R.id.imageButton8);
        final Button imageButton9 = (Button) findViewById(R.id.imageButton9);
        final Button imageButton10 = (Button) findViewById(R.id.imageButton0);
        digitButtons.add(imageButton10);
        digitButtons.add(imageButton);
        digitButtons.add(imageButton2);
        digitButtons.add(imageButton3);
        digitButtons.add(imageButton4);
        digitButtons.add(imageButton5);
        digitButtons.add(imageButton6);
        digitButtons.add(imageButton7);
        digitButtons.add(imageButton8);
        digitButtons.add(imageButton9);
        final Button imgBtnforget = (Button) findViewById(R.id.imgBtnforget);
        final AnyTextView myCustomTextView = (AnyTextView) findViewById(R.id.lock_textView1);
        myCustomTextView.setTextColor(prefs.getInt("colorCode",
                getResources().getColor(R.color.ptn_text_color)));
        deleteButton = (Button) findViewById(R.id.delete);
        if (isFromResetPwd && fromSetPassword) {
            myCustomTextView.setText("Enter New Password");
        } else {
            imgBtnforget.setOnClickListener(this);
            myCustomTextView.setText("Enter Password");
        }
        deleteButton.setOnClickListener(this);
        dotIndicator1 = (ToggleButton) findViewById(R.id.imageView1);
        dotIndicator2 = (ToggleButton) findViewById(R.id.imageView2);
        dotIndicator3 = (ToggleButton) findViewById(R.id.imageView3);
        dotIndicator4 = (ToggleButton) findViewById(R.id.imageView4);
        if (file.exists() && file.list().length > 6) {
            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.rll_main);
            linearLayout.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
                    .decodeFile(themeDir + "/bg.jpg")));
            for (int i = 0; i < digitButtons.size(); ++i) {
                final Bitmap decodeFile = BitmapFactory.decodeFile(themeDir + "/"
                        + unpressedImageNames[i]);
                if (decodeFile != null) {
                    Log.d("main", "bWid : " + decodeFile.getWidth() + "bHei : "
                            + decodeFile.getHeight());
                }
                final Bitmap decodeFile2 = BitmapFactory.decodeFile(themeDir + "/"
                        + pressedImageNames[i]);
                final StateListDrawable backgroundDrawable = new StateListDrawable();
                backgroundDrawable.addState(new int[]{-16842919},
                        new BitmapDrawable(getResources(), decodeFile));
                backgroundDrawable.addState(new int[]{16842919},
                        new BitmapDrawable(getResources(),
                                decodeFile2));
                Log.d("main", "Wid : " + backgroundDrawable.getIntrinsicWidth()
                        + "Hei : " + backgroundDrawable.getIntrinsicHeight());
                digitButtons.get(i).setBackgroundDrawable(
                        backgroundDrawable);
            }
            final Bitmap decodeFile3 = BitmapFactory.decodeFile(themeDir
                    + "/delete_unpresed.png");
            final Bitmap decodeFile4 = BitmapFactory.decodeFile(themeDir
                    + "/delete_presed.png");
            final StateListDrawable backgroundDrawable2 = new StateListDrawable();
            backgroundDrawable2.addState(new int[]{16842919}, new BitmapDrawable(
                    getResources(), decodeFile4));
            backgroundDrawable2.addState(new int[]{-16842919}, new BitmapDrawable(
                    getResources(), decodeFile3));
            deleteButton.setBackgroundDrawable(backgroundDrawable2);
            final Bitmap decodeFile5 = BitmapFactory.decodeFile(themeDir
                    + "/forget_unpresed.png");
            final Bitmap decodeFile6 = BitmapFactory.decodeFile(themeDir
                    + "/forget_presed.png");
            final StateListDrawable backgroundDrawable3 = new StateListDrawable();
            backgroundDrawable3.addState(new int[]{16842919}, new BitmapDrawable(
                    getResources(), decodeFile6));
            backgroundDrawable3.addState(new int[0], new BitmapDrawable(
                    getResources(), decodeFile5));
            imgBtnforget.setBackgroundDrawable(backgroundDrawable3);
            final Bitmap decodeFile7 = BitmapFactory.decodeFile(themeDir
                    + "/pass_bg.png");
            final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_passBG);
            if (decodeFile7 != null) {
                relativeLayout.setBackgroundDrawable(new BitmapDrawable(getResources(),
                        decodeFile7));
            } else {
                relativeLayout.setBackgroundDrawable(new BitmapDrawable());
            }
            final Bitmap decodeFile8 = BitmapFactory.decodeFile(themeDir
                    + "/icon_bg.png");
            final RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.rlIconBg);
            if (decodeFile8 != null) {
                relativeLayout2.setBackgroundDrawable(new BitmapDrawable(getResources(),
                        decodeFile8));
            } else {
                relativeLayout2.setBackgroundDrawable(new BitmapDrawable());
            }
            final Bitmap decodeFile9 = BitmapFactory.decodeFile(themeDir
                    + "/dot_presed.png");
            final Bitmap decodeFile10 = BitmapFactory.decodeFile(themeDir
                    + "/dot_unpresed.png");
            final StateListDrawable backgroundDrawable4 = new StateListDrawable();
            backgroundDrawable4.addState(new int[]{16842912}, new BitmapDrawable(
                    getResources(), decodeFile9));
            backgroundDrawable4.addState(new int[]{-16842912}, new BitmapDrawable(
                    getResources(), decodeFile10));
            dotIndicator1.setBackgroundDrawable(backgroundDrawable4);
            final StateListDrawable backgroundDrawable5 = new StateListDrawable();
            backgroundDrawable5.addState(new int[]{16842912}, new BitmapDrawable(
                    getResources(), decodeFile9));
            backgroundDrawable5.addState(new int[]{-16842912}, new BitmapDrawable(
                    getResources(), decodeFile10));
            dotIndicator2.setBackgroundDrawable(backgroundDrawable5);
            final StateListDrawable backgroundDrawable6 = new StateListDrawable();
            backgroundDrawable6.addState(new int[]{16842912}, new BitmapDrawable(
                    getResources(), decodeFile9));
            backgroundDrawable6.addState(new int[]{-16842912}, new BitmapDrawable(
                    getResources(), decodeFile10));
            dotIndicator3.setBackgroundDrawable(backgroundDrawable6);
            final StateListDrawable backgroundDrawable7 = new StateListDrawable();
            backgroundDrawable7.addState(new int[]{16842912}, new BitmapDrawable(
                    getResources(), decodeFile9));
            backgroundDrawable7.addState(new int[]{-16842912}, new BitmapDrawable(
                    getResources(), decodeFile10));
            dotIndicator4.setBackgroundDrawable(backgroundDrawable7);
        }
        for (final Button button : digitButtons) {
            button.setOnClickListener(digitClickListener);
        }
        this.shakeAnimation = AnimationUtils.loadAnimation(
                this.getApplicationContext(), R.anim.shake);
        this.shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                a();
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
            a();
            b();

        }
    };
}
