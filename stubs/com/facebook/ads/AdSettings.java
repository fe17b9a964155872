// Stand-in for Meta Audience Network (not available here): test devices are not kept.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
