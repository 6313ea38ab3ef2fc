/*
 * Keeps at most one loaded interstitial ad in a process-wide singleton, loading it through the
 * Google Mobile Ads SDK and showing it on demand. initApplyInterstitialAd asks for a new ad only
 * when the network is up, no load is in flight, and no held ad is younger than thirty minutes. The
 * load time is kept through AppPreferences. showApplyInterstitialAd shows and drops a held ad and
 * resets that time; with no ad held, it starts a load that shows the ad as soon as it arrives.
 */
package com.jalmezo.callscreen.callflash.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.jalmezo.callscreen.callflash.FlashApplication;
import com.jalmezo.callscreen.callflash.utils.AppPreferences;
import com.jalmezo.callscreen.callflash.utils.LogE;
import com.jalmezo.callscreen.callflash.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobApplyInterstitialTool {

    private InterstitialAd applyInterstitialAd;
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance, so every caller shares the held ad and the loading flag.
     */
    private static AdMobApplyInterstitialTool ourInstance = new AdMobApplyInterstitialTool();

    public static AdMobApplyInterstitialTool getInstance() {
        return ourInstance;
    }

    private AdMobApplyInterstitialTool() {

    }

    /**
     * Set just before a request and cleared in both load callbacks, so at most one request runs at
     * a time.
     */
    private boolean isloading = false;
    public void initApplyInterstitialAd(final Activity activity, final boolean autoShow){

        if (Utils.CheckNetworkConnection(FlashApplication.getInstance())) {

            if (LogE.isLog) {
                LogE.e("wbb", "applyInterstitialAd_request");
            }

            // A call made while a load runs returns at once, and its autoShow is dropped, so the
            // ad is shown only if the first call asked for that.
            if(isloading){
                return;
            }

            // The window is 1000 * 60 * 30 = 1,800,000 ms. An ad loaded at time T is kept by a
            // call at T+29 min, but a call at T+31 min requests a fresh one.
            if (    (applyInterstitialAd != null)
                    && (System.currentTimeMillis() - AppPreferences.getApplyInterstitialAdCacheTime() < 1000 * 60 * 30) ){

                if (LogE.isLog) {
                    LogE.e("wbb", "applyInterstitialAd_has_cache");
                }

            }else {

                isloading = true;

                AdRequest adRequest = new AdRequest.Builder().build();

                // The application context is used for the request, and the callbacks run later, so
                // the activity captured for autoShow is the one from this call.
                InterstitialAd.load(FlashApplication.getInstance(), AdIdUtil.APPLYINTERSTITIAL, adRequest, new InterstitialAdLoadCallback(){
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        // Clearing the flag on failure lets the next call retry instead of being
                        // ignored.
                        isloading = false;

                        if (LogE.isLog) {
                            LogE.e("wbb", "applyInterstitialAd_onAdFailedToLoad");
                        }

                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);

                        isloading = false;

                        AppPreferences.setApplyInterstitialAdCacheTime(System.currentTimeMillis());

                        if (LogE.isLog) {
                            LogE.e("wbb", "applyInterstitialAd_onAdLoaded");
                        }

                        applyInterstitialAd = interstitialAd;

                        // The ad is shown right away and the reference dropped, so it cannot be
                        // shown twice. A null ad fails the check at the top no matter what time is
                        // stored.
                        if(autoShow){
                            applyInterstitialAd.show(activity);
                            applyInterstitialAd = null;
                        }

                    }

                });

            }

        }else{
            if (LogE.isLog) {
                LogE.e("wbb", "无网");
            }
        }

    }


    public void showApplyInterstitialAd(Activity activity){

        if(applyInterstitialAd != null){

            applyInterstitialAd.show(activity);

            if (LogE.isLog) {
                LogE.e("wbb", "applyInterstitialAd_show");
            }

            // Dropping the ad and storing time 0 makes the next init call load a new one.
            applyInterstitialAd = null;
            AppPreferences.setApplyInterstitialAdCacheTime(0L);
        }else{
            // With nothing held, this loads and shows in one step; if a load is already running,
            // the call does nothing.
            initApplyInterstitialAd(activity,true);
        }

    }


}
