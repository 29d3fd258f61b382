package pe.talrolor.applock;

import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application. It keeps one app-wide interstitial ad loaded, which screens show when the user
 * leaves them; a closed ad loads the next one.
 */
public class MyApplication extends Application {
	InterstitialAd interstitialAd;

	@Override
	public void onCreate() {
		super.onCreate();
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.iid));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// A shown ad is used up, so closing it loads the next; isAdLoaded is false until
				// that one arrives.
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});
		// The first load starts with the application, so an ad may be ready by the first screen
		// left.
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public boolean isAdLoaded() {
		return interstitialAd.isLoaded();
	}

	public void showAd() {
		interstitialAd.show();
	}
}
