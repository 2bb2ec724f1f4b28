// Stand-in for the Yandex Mobile Ads SDK's request error; the stand-in banner never fails.
package com.yandex.mobile.ads.common;

public class AdRequestError {
}
