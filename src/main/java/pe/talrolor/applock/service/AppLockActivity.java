/*
 * Shows a four-digit PIN pad over a locked app, WiFi toggle or Bluetooth toggle, and unlocks it
 * when the typed PIN equals the stored "password" preference. onCreate reads intent extras and
 * preferences, then wires the digit buttons to digitClickListener and the delete and forget
 * buttons to onClick. Each digit press appends to both input and enteredDigits, mirrors input into
 * the disabled pinEditText, then calls updateDots and verifyPin. A correct PIN either re-enables
 * WiFi or Bluetooth and clears its lock flag, or removes MyAppLockService.triggeredPackage from
 * lockedPackages, and then finishes. A wrong PIN clears the entry, shakes the layout and may start
 * the camera service.
 */
package pe.talrolor.applock.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import pe.talrolor.applock.AnyTextView;
import pe.talrolor.applock.R;
import pe.talrolor.applock.ResetActivity;

public class AppLockActivity extends Activity implements View.OnClickListener {

	private EditText pinEditText;
	/**
	 * Digits typed so far as one string; updateDots reads its length, and pinEditText is kept
	 * holding the same text.
	 */
	String input = "";
	Button deleteButton;
	ToggleButton pinDot1, pinDot2, pinDot3, pinDot4;
	/**
	 * Holds the same digits one per element; delete checks only its emptiness and removes one
	 * element for each character removed from input.
	 */
	ArrayList<String> enteredDigits = new ArrayList<String>();
	/**
	 * Counts wrong four-digit entries for this activity instance and is never reset, so the
	 * intruder check below can match only once.
	 */
	int wrongAttempts = 0;
	LinearLayout contentLayout;

	SoundPool soundPool;
	/**
	 * Set by the load listener, so clicks made before the sample finishes loading stay silent.
	 */
	boolean soundLoaded;
	int clickSoundId;
	/**
	 * Ratio of current to maximum music-stream volume, fixed at creation; for example 5 of 15
	 * gives about 0.33 for both channels.
	 */
	float soundVolume;

	Vibrator vibrator;
	Animation shakeAnimation;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	String password;
	boolean soundEnabled;
	boolean vibrateEnabled;
	private AdView adView;
	AdRequest adRequest;

	/**
	 * Filled from the "btLock" and "wifiLock" extras; they pick the header text and icon and the
	 * unlock action in verifyPin.
	 */
	boolean bluetoothLock = false;
	boolean wifiLock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_theme1);
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_scale);

		// Get the adView.
		adView = (AdView) this.findViewById(R.id.ad_view);

		// Initiate a generic request to load it with an ad.
		adRequest = new AdRequest.Builder().build();

		// Load the adView with the ad request.
		adView.loadAd(adRequest);

		this.bluetoothLock = getIntent().getBooleanExtra("btLock", false);
		this.wifiLock = getIntent().getBooleanExtra("wifiLock", false);
		contentLayout = (LinearLayout) findViewById(R.id.llllllllllllllllll);

		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// Allows up to 10 simultaneous streams on the music stream; the last argument is the
		// quality setting.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				soundLoaded = true;
			}
		});
		clickSoundId = soundPool.load(this, R.raw.click, 1);
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float) audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundVolume = actualVolume / maxVolume;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A single editor is shared with verifyPin, which clears lock flags through it.
		this.prefsEditor = prefs.edit();

		password = prefs.getString("password", "176");
		soundEnabled = prefs.getBoolean("sound_chap", false);
		vibrateEnabled = prefs.getBoolean("vb", false);
		// This read sets the password that verifyPin compares against, replacing the value read
		// above; the literal is used only when no "password" key is stored.
		password = prefs.getString("password", "123");

		pinEditText = (EditText) findViewById(R.id.lock_editText1);
		// Disabled so the system keyboard cannot edit it; only the pad buttons change its text.
		pinEditText.setEnabled(false);

		final Button one = (Button) findViewById(R.id.imageButton1);
		final Button two = (Button) findViewById(R.id.imageButton2);
		final Button three = (Button) findViewById(R.id.imageButton3);
		final Button four = (Button) findViewById(R.id.imageButton4);
		final Button five = (Button) findViewById(R.id.imageButton5);
		final Button six = (Button) findViewById(R.id.imageButton6);
		final Button seven = (Button) findViewById(R.id.imageButton7);
		final Button eight = (Button) findViewById(R.id.imageButton8);
		final Button nine = (Button) findViewById(R.id.imageButton9);
		final Button zero = (Button) findViewById(R.id.imageButton0);

		final Button forget = (Button) findViewById(R.id.imgBtnforget);

		// Buttons are added in digit order 0 to 9, but the listener tells them apart by view id,
		// not by list position.
		digitButtons.add(zero);
		digitButtons.add(one);
		digitButtons.add(two);
		digitButtons.add(three);
		digitButtons.add(four);
		digitButtons.add(five);
		digitButtons.add(six);
		digitButtons.add(seven);
		digitButtons.add(eight);
		digitButtons.add(nine);

		final AnyTextView promptText = (AnyTextView) findViewById(R.id.lock_textView1);
		// colorCode falls back to -1, which as an ARGB int is opaque white.
		promptText.setTextColor(prefs.getInt("colorCode", -1));

		deleteButton = (Button) findViewById(R.id.delete);

		forget.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		pinDot1 = (ToggleButton) findViewById(R.id.imageView1);
		pinDot2 = (ToggleButton) findViewById(R.id.imageView2);
		pinDot3 = (ToggleButton) findViewById(R.id.imageView3);
		pinDot4 = (ToggleButton) findViewById(R.id.imageView4);

		for (Button b : digitButtons) {
			b.setOnClickListener(digitClickListener);
		}

		// Initialize shake animation
		shakeAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.shake);
		shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs after a wrong PIN's shake, by which time input is already empty, so all
				// four dots clear only once the animation ends.
				updateDots();
			}
		});

		ImageView imgIcon = (ImageView) findViewById(R.id.ivIcon);
		AnyTextView tvNameApp = (AnyTextView) findViewById(R.id.tv_appName);

		// Without a packName extra, the header icon and name keep their layout defaults, even for
		// WiFi or Bluetooth locks.
		if (getIntent().getStringExtra("packName") != null) {
			String appPack = getIntent().getStringExtra("packName");

			if (bluetoothLock) {
				tvNameApp.setText("Bluetooth");
				imgIcon.setBackgroundResource(R.drawable.bluetooth_icon);

			} else if (wifiLock) {
				tvNameApp.setText("WiFi");
				imgIcon.setBackgroundResource(R.drawable.wif_ic);

			} else {
				// An unknown package throws NameNotFoundException, which is only logged, so the
				// default icon and label stay.
				try {
					Drawable appIcon = getPackageManager().getApplicationIcon(
							appPack);
					if (appIcon != null)
						imgIcon.setBackgroundDrawable(appIcon);
					tvNameApp.setText(getPackageManager().getApplicationLabel(
							getPackageManager().getApplicationInfo(appPack, 0)));

				} catch (PackageManager.NameNotFoundException e) {
					Log.d("main", "Exception in icon" + e);
				}
			}

		}

	}

	ArrayList<Button> digitButtons = new ArrayList<Button>();
	String[] pressedImageNames = { "zero_presed.png",
			"one_presed.png", "two_presed.png", "three_presed.png",
			"four_presed.png", "five_presed.png", "six_presed.png",
			"seven_presed.png", "eight_presed.png", "nine_presed.png",
			"delete_presed.png", "forget_presed.png", "dot_presed.png" };
	String[] unpressedImageNames = { "zero_unpresed.png",
			"one_unpresed.png", "two_unpresed.png", "three_unpresed.png",
			"four_unpresed.png", "five_unpresed.png", "six_unpresed.png",
			"seven_unpresed.png", "eight_unpresed.png", "nine_unpresed.png",
			"delete_unpresed.png", "forget_unpresed.png", "dot_unpresed.png" };

	/**
	 * An id outside the ten digits leaves input unchanged but still plays the sound and runs
	 * updateDots and verifyPin.
	 */
	View.OnClickListener digitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton0:
				input += "0";
				enteredDigits.add("0");
				pinEditText.setText(input);
				break;
			case R.id.imageButton1:
				enteredDigits.add("1");
				input += "1";
				pinEditText.setText(input);
				break;
			case R.id.imageButton2:
				enteredDigits.add("2");
				input += "2";
				pinEditText.setText(input);
				break;
			case R.id.imageButton3:
				enteredDigits.add("3");
				input += "3";
				pinEditText.setText(input);
				break;
			case R.id.imageButton4:
				enteredDigits.add("4");
				input += "4";
				pinEditText.setText(input);
				break;
			case R.id.imageButton5:
				enteredDigits.add("5");
				input += "5";
				pinEditText.setText(input);
				break;
			case R.id.imageButton6:
				enteredDigits.add("6");
				input += "6";
				pinEditText.setText(input);
				break;
			case R.id.imageButton7:
				enteredDigits.add("7");
				input += "7";
				pinEditText.setText(input);
				break;
			case R.id.imageButton8:
				enteredDigits.add("8");
				input += "8";
				pinEditText.setText(input);
				break;
			case R.id.imageButton9:
				enteredDigits.add("9");
				input += "9";
				pinEditText.setText(input);
				break;
			}

			// Sound plays only when the preference is on and the sample has finished loading.
			if (soundLoaded && soundEnabled) {
				soundPool.play(clickSoundId, soundVolume, soundVolume, 1, 0,
						1.0f);
			}
			updateDots();
			// Called after every digit; it vibrates briefly on each press and acts only once the
			// field holds exactly four characters.
			verifyPin();
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.delete:
			if (!enteredDigits.isEmpty()) {
				// The regex ".$" strips the final character, so "482" becomes "48"; the isEmpty
				// check keeps this from running on an empty entry.
				input = input.replaceFirst(".$", "");
				enteredDigits.remove(enteredDigits.size() - 1);
				updateDots();
			}
			break;
		case R.id.imgBtnforget:
			// Opens ResetActivity with fromApplock set to true, leaving this screen beneath it.
			Intent i = new Intent(getApplicationContext(), ResetActivity.class);
			i.putExtra("fromApplock", true);
			startActivity(i);
			break;
		}

	}

	/**
	 * Checks the four-character entry against password and performs the unlock matching the lock
	 * type, or handles a wrong entry.
	 */
	private void verifyPin() {
		if (vibrateEnabled)
			vibrator.vibrate(20);
		// Compares the field's text, so a stored password of any other length never matches.
		if (pinEditText.getText().length() == 4) {
			if (pinEditText.getText().toString().equals(password)) {
				try {
					if (wifiLock) {
						// The flag changes are committed synchronously before the radio is turned
						// on and the screen finishes.
						prefsEditor.putBoolean("wifiLock", false);
						prefsEditor.putBoolean("ulwifiLock", true);
						prefsEditor.commit();

						final String ns = Context.WIFI_SERVICE;
						WifiManager wifi = (WifiManager) getApplicationContext()
								.getSystemService(ns);
						wifi.setWifiEnabled(true);
						finish();
						return;
					} else if (bluetoothLock) {
						prefsEditor.putBoolean("btLock", false);
						prefsEditor.commit();
						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
								.getDefaultAdapter();
						mBluetoothAdapter.enable();
						finish();
						return;
					}
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							"Not able to Start "
									+ (wifiLock ? "WiFi" : "Bluetooth"),
							Toast.LENGTH_SHORT).show();
				}
				if (MyAppLockService.class != null) {
					// Removing the triggered package from lockedPackages and nulling it unlocks
					// that app; if either value is null, the screen stays open with four digits
					// entered.
					if (MyAppLockService.triggeredPackage != null) {
						if (MyAppLockService.lockedPackages != null) {
							MyAppLockService.lockedPackages
									.remove(MyAppLockService.triggeredPackage);
							MyAppLockService.triggeredPackage = null;
							finish();
							return;
						}
					}
				}
			} else {
				// Resets all three copies of the entry; the dots clear when the shake ends.
				pinEditText.setText("");
				input = "";
				enteredDigits.clear();
				contentLayout.startAnimation(shakeAnimation);
				wrongAttempts++;
				// Take an intruder photo once the configured number of wrong attempts is reached
				if(wrongAttempts == prefs.getInt("attempt", 2) && prefs.getBoolean("intruder", false))
				{
					Intent captureImage = new Intent(getApplication().getApplicationContext(), CamerService.class);
			        captureImage.putExtra("Front_Request", true);
			        captureImage.putExtra("Quality_Mode", 0);
			        getApplication().getApplicationContext().startService(captureImage);
			        Log.d("Selfy", "Selfy Taken");
				}
				// The 300 ms vibration marks a wrong PIN and follows the 20 ms press vibration
				// above.
				if (vibrateEnabled)
					vibrator.vibrate(300);
			}
		}
	}

	/**
	 * Fills the dots left to right from input's length; for example, length 3 checks dots 1 to 3
	 * and clears dot 4, while lengths above 4 leave all dots untouched.
	 */
	void updateDots() {
		switch (input.length()) {
		case 0:
			pinDot1.setChecked(false);
			pinDot2.setChecked(false);
			pinDot3.setChecked(false);
			pinDot4.setChecked(false);
			break;
		case 1:
			pinDot1.setChecked(true);
			pinDot2.setChecked(false);
			pinDot3.setChecked(false);
			pinDot4.setChecked(false);
			break;
		case 2:
			pinDot1.setChecked(true);
			pinDot2.setChecked(true);
			pinDot3.setChecked(false);
			pinDot4.setChecked(false);
			break;
		case 3:
			pinDot1.setChecked(true);
			pinDot2.setChecked(true);
			pinDot3.setChecked(true);
			pinDot4.setChecked(false);
			break;
		case 4:
			pinDot1.setChecked(true);
			pinDot2.setChecked(true);
			pinDot3.setChecked(true);
			pinDot4.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Launching the home screen in a new task before finishing sends the user to the launcher
		// rather than back to whatever started this screen.
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		// Frees the loaded click sample; the pool is not used after this point.
		soundPool.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
		// Applies the same scale transition on leaving as on opening.
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_scale);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
