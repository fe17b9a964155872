package com.renvenex.desdepy;

/**
 * The ad lives in a static field, so it is shared app-wide and reachable without getInstance.
 */
public class AdStore {

    private static AdStore instance;
    private static com.google.android.gms.ads.a0.a ad;

    public static com.google.android.gms.ads.a0.a getAd() {
        return ad;
    }

    public static AdStore getInstance() {
        if (instance == null)
            instance = new AdStore();
        return instance;
    }

    public static void setAd(com.google.android.gms.ads.a0.a ad) {
        AdStore.ad = ad;
    }
}
