// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (ad service, not rebuilt).
package com.google.android.gms.ads.interstitial;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
        Log.i("InterstitialAd", "loaded " + interstitialAd);
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.i("InterstitialAd", "failed to load: " + loadAdError);
    }
}
