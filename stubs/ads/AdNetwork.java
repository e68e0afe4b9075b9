package ads;

import android.util.Log;

/**
 * Stand-in for the ad network's SDK, which is a service this project does not rebuild: it shows
 * no ad and only logs each call that GameActivity makes.
 */
public class AdNetwork {

    private static final String TAG = "AdNetwork";

    public static void showInterstitial() {
        Log.i(TAG, "interstitial shown");
    }

    public static void showBanner() {
        Log.i(TAG, "banner shown");
    }

    public static void hideBanner() {
        Log.i(TAG, "banner hidden");
    }
}
