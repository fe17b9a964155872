// Stand-in for Meta Audience Network (not available here): a native banner ad; registering its views does nothing.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
    }
}
