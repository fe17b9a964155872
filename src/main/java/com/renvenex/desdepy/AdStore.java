/*
 * Keeps one interstitial ad in static state, so any caller can set it and later read it back.
 */
package com.renvenex.desdepy;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdStore {

    private static AdStore instance;
    /**
     * Null until setAd is called.
     */
    private static InterstitialAd ad;

    public static InterstitialAd getAd() {
        return ad;
    }

    public static AdStore getInstance() {
        if (instance == null)
            instance = new AdStore();
        return instance;
    }

    public static void setAd(InterstitialAd ad) {
        AdStore.ad = ad;
    }
}
