// Stand-in for the Yandex Mobile Ads SDK's impression data; the stand-in banner records no impression.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
