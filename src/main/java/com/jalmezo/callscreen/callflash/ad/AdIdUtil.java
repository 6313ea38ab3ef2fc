/*
 * Holds the ad unit id string that AdMobApplyInterstitialTool passes when loading its interstitial
 * ad.
 */
package com.jalmezo.callscreen.callflash.ad;

public class AdIdUtil {

    public static final String APPLYINTERSTITIAL = "ca-app-pub-0000000000000000/0000000000";

}
