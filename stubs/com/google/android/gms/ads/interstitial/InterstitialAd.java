// Stand-in for Google Mobile Ads' InterstitialAd (ad service, not rebuilt): delivers a blank ad, shows nothing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private final String adUnitId;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Delivers a blank ad (or an error for a missing request/unit id) on the main thread; no network. */
    public static void load(Context context, final String adUnitId, final AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (request == null || TextUtils.isEmpty(adUnitId)) {
                    callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request"));
                } else {
                    callback.onAdLoaded(new InterstitialAd(adUnitId));
                }
            }
        });
    }

    /** Displays nothing: the stand-in only logs. An ad is shown at most once. */
    public void show(Activity activity) {
        if (shown) {
            Log.w("InterstitialAd", "ad " + adUnitId + " was already shown");
            return;
        }
        shown = true;
        Log.i("InterstitialAd", "show ad " + adUnitId + " on " + (activity == null ? null : activity.getLocalClassName()));
    }

    @Override
    public String toString() {
        return "InterstitialAd{" + adUnitId + "}";
    }
}
