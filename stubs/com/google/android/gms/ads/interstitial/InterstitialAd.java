// Stand-in for Google Mobile Ads (not available here): a load never gives an ad; it reports the failure at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError("No ad here"));
    }

    public abstract void setImmersiveMode(boolean immersiveMode);

    public abstract void show(Activity activity);
}
