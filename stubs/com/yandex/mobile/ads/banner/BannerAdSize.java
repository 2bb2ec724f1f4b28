// Stand-in for the Yandex Mobile Ads SDK's banner size; the stand-in banner ignores it.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public final class BannerAdSize {
    public static BannerAdSize inlineSize(Context context, int width, int height) {
        return new BannerAdSize();
    }
}
