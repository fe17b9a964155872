// Stand-in for Google Mobile Ads (not available here): the state of one ad network adapter.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    String getDescription();

    int getLatency();
}
