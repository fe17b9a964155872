/*
 * Wraps a native banner ad as a list entry that reports type code 5.
 */
package com.renvenex.desdepy;

import com.facebook.ads.NativeBannerAd;

class BannerItem implements ListItem {

    final NativeBannerAd banner;

    BannerItem(NativeBannerAd banner){
        this.banner = banner;
    }

    @Override
    public int getType() {
        return 5;
    }
}
