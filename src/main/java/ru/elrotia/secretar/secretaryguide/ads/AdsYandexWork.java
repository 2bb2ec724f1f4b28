/*
 * Initializes the Yandex Mobile Ads SDK and loads at most one banner per screen type into a
 * LinearLayout supplied by the caller. initializeSDK sets a static volatile flag from the SDK's
 * completion callback. loadAdsBanner starts a background thread that polls that flag, then
 * switches to the UI thread to create, size and load a BannerAdView. A per-instance list records
 * which banner types have been requested, so repeat calls for the same type return at once, and a
 * failed load removes the type so it can be tried again. Both entry points first check an on/off
 * preference that defaults to on.
 */
package ru.elrotia.secretar.secretaryguide.ads;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;

import java.util.ArrayList;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;

public class AdsYandexWork {

    //<editor-fold desc="FIELDs">
    private static volatile boolean _isSDKinitialized = false;
    private final Context _context;
    /**
     * Banner height in dp: passed as dp to BannerAdSize.inlineSize and converted to px with
     * Graphics.pxFromDp when the loaded banner is laid out.
     */
    public static final int adsViewHeight = 100;
    /**
     * Banner types already requested through this instance; created lazily by
     * isAdsBannerTypeWasLoaded and shrunk by removeAdsBannerTypeFromLoaded when a load fails.
     */
    private List<AdsBannerTypes> _loadedBannerTypes;
    private Thread _threadAdsBannerReloader;
    //</editor-fold>

    public AdsYandexWork(@NonNull final Context ctx) {
        _context = ctx;
    }

    @Override
    protected void finalize() throws Throwable {

        // Interrupts the reloader thread, if one is held, when this object is collected.
        if (_threadAdsBannerReloader != null) {
            _threadAdsBannerReloader.interrupt();
            _threadAdsBannerReloader = null;
        }

        super.finalize();
    }

    public void initializeSDK() {

        // With ads switched off in preferences the SDK is never initialized and the flag stays
        // false; loadAdsBanner returns early under the same check.
        if (!isAdsEnabledInApp()) {
            return;
        }

        try {
            // The flag is static and volatile, so one successful initialization serves every
            // instance, and the loader threads see the write made from the SDK callback.
            MobileAds.initialize(_context, () -> _isSDKinitialized = true);
        }
        catch (Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "initializeSDK", "1", e.getMessage(), e);

            // A failed first call is logged and retried exactly once; a second failure is only
            // logged, leaving the flag false so pending loaders time out.
            try {
                MobileAds.initialize(_context, () -> _isSDKinitialized = true);
            }
            catch (Exception e1) {
                DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "initializeSDK", "2", e1.getMessage(), e1);
            }
        }
    }

    //<editor-fold desc="BANNER">
    public void loadAdsBanner(AdsBannerTypes typeBanner, LinearLayout toView, View cuttingView, int cuttingMarginBottomPx) {

        if (!isAdsEnabledInApp()) {
            return;
        }

        // This check also marks the type as requested, so it comes after the preference check; a
        // second call for the same type returns here even while the first load is still in flight.
        if (isAdsBannerTypeWasLoaded(typeBanner)) {
            return;
        }

        // Waiting for SDK readiness happens off the caller thread so the UI is not blocked; all
        // view work is posted back with runOnUiThread.
        new Thread(() -> {

            int intAttemptsRemained = 0;
            boolean isBreak = false;
            boolean isTimeout = false;

            // Wait for the SDK initialization: up to 400 attempts of 50 ms
            do {
                if (!_isSDKinitialized) {
                    try {
                        Thread.sleep(50);
                        intAttemptsRemained++;
                        if (intAttemptsRemained < 400) {
                            continue;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (intAttemptsRemained < 400) {
                            continue;
                        }
                    } catch (Throwable e) {
                        throw e;
                    }
                    // Reached only when the attempts run out; the loader then gives up without
                    // touching the views, and the type stays marked as requested, so later calls
                    // for it also return early.
                    isTimeout = true;
                }
                isBreak = true;
            } while (!isBreak);

            if (isTimeout) {
                return;
            }

            if (_context == null) {
                DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "loadAdsBanner", "2", "Контекст уже не существует. (" + (typeBanner != null ? typeBanner : "NULL") + ")", null);
                return;
            }
            else if (!(_context instanceof Activity)) {
                DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "loadAdsBanner", "3", "Полученный контекст имеет неверный тип. Ожидалось Activity (" + (typeBanner != null ? typeBanner : "NULL") + ")", null);
                return;
            }
            else if (toView == null) {
                DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "loadAdsBanner", "4", "toView уже не существует. (" + (typeBanner != null ? typeBanner : "NULL") + ")", null);
                return;
            }

            final Activity mainActivity = (Activity) _context;

            mainActivity.runOnUiThread(() -> {
                try {
                    BannerAdView bvAds = new BannerAdView(_context);

                    int[] anDisplay;
                    // A toView that has not been laid out yet reports width 0, in which case the
                    // full display width is used; the chosen pixel width is converted to dp
                    // because inlineSize takes dp.
                    int intAdsViewWidth = toView.getWidth();
                    float fAdsViewWidth;
                    int intAdsViewHeight = adsViewHeight;
                    // Fallback unit ID, kept when the switch matches no case.
                    String strAdsBlockID = "demo-banner-yandex";

                    anDisplay = Graphics.getDisplayWidthHeightPx(mainActivity);
                    if (intAdsViewWidth == 0) {
                        intAdsViewWidth = anDisplay[0];
                    }
                    fAdsViewWidth = Graphics.dpFromPx(_context, intAdsViewWidth);

                    bvAds.setAdSize(BannerAdSize.inlineSize(_context, (int)fAdsViewWidth, intAdsViewHeight));

                    switch (typeBanner) {
                        case CATALOG: {
                            strAdsBlockID = "R-M-XXXXXXXX-1";
                            break;
                        }
                        case CONTACT_LOOK: {
                            strAdsBlockID = "R-M-XXXXXXXX-2";
                            break;
                        }
                        case GROUP_LOOK: {
                            strAdsBlockID = "R-M-XXXXXXXX-3";
                            break;
                        }
                        case EVENTS: {
                            strAdsBlockID = "R-M-XXXXXXXX-4";
                            break;
                        }
                        case FAVOURITES: {
                            strAdsBlockID = "R-M-XXXXXXXX-5";
                            break;
                        }
                        case CALLLOG: {
                            strAdsBlockID = "R-M-XXXXXXXX-6";
                            break;
                        }
                        case DUPLICATES: {
                            strAdsBlockID = "R-M-XXXXXXXX-7";
                            break;
                        }

                        default:
                            break;
                    }

                    bvAds.setAdUnitId(strAdsBlockID);
                    toView.removeAllViews();
                    // Height 0 keeps the slot collapsed until onAdLoaded, so nothing shows if no
                    // ad arrives; any earlier content of toView is discarded.
                    toView.setLayoutParams(new LinearLayout.LayoutParams(intAdsViewWidth, 0));
                    toView.setHorizontalGravity(Gravity.CENTER);
                    toView.setVerticalGravity(Gravity.BOTTOM);
                    toView.addView(bvAds);

                    // Copied to an effectively final variable because the anonymous listener
                    // captures it.
                    int finalIntAdsViewWidth = intAdsViewWidth;
                    bvAds.setBannerAdEventListener(new BannerAdEventListener() {
                        @Override
                        public void onAdLoaded() {
                            // Called when an ad is loaded.

                            if(toView != null) {
                                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(finalIntAdsViewWidth, Graphics.pxFromDp(_context, adsViewHeight));
                                toView.setLayoutParams(llParams);
                            }
                            if (cuttingView != null) {
                                // cuttingView is shrunk to the display height minus the caller's
                                // bottom margin minus the banner height; for example, a 2000 px
                                // display, a 200 px margin and a 300 px banner leave 1500 px.
                                int intCuttingViewHeight = anDisplay[1] - cuttingMarginBottomPx - Graphics.pxFromDp(_context, adsViewHeight);
                                LinearLayout.LayoutParams llParamsCuttingView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, intCuttingViewHeight);
                                cuttingView.setLayoutParams(llParamsCuttingView);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(final AdRequestError error) {
                            // Called when an ad request failed.
                            if (toView != null) {
                                // On failure the slot collapses again and cuttingView returns to
                                // MATCH_PARENT, undoing any earlier resize.
                                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(finalIntAdsViewWidth, 0);
                                toView.setLayoutParams(llParams);
                            }
                            if (cuttingView != null) {
                                LinearLayout.LayoutParams llParamsCuttingView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                cuttingView.setLayoutParams(llParamsCuttingView);
                            }
                            // Forgetting the type lets a later loadAdsBanner call for the same
                            // screen try again.
                            if (typeBanner != null) {
                                removeAdsBannerTypeFromLoaded(typeBanner);
                            }
                        }

                        @Override
                        public void onImpression(@Nullable final ImpressionData impressionData) {
                            // Called when an impression is recorded for an ad.
                        }

                        @Override
                        public void onLeftApplication() {
                            // Called when user is about to leave application (e.g., to go to the browser), as a result of clicking on the ad.
                        }

                        @Override
                        public void onReturnedToApplication() {
                            // Called when user returned to application after click.
                        }

                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.

                        }
                    });

                    bvAds.loadAd(new AdRequest.Builder().build());
                } catch (Exception e) {
                    // Any exception while building the banner is logged; layout changes already
                    // made to toView stay in place.
                    DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "loadAdsBanner", "5", e.getMessage(), e);
                }
            });
        }).start();

    }
    //</editor-fold>

    //<editor-fold desc="PREFERENCEs">
    public void changeAdsStateInApp(Boolean onoff){
        // Stored as the string on or off under ads_onoff; isAdsEnabledInApp treats a missing value
        // as on.
        new PreferenceWork().setStringParamValue("ads_onoff", onoff ? "on" : "off");
    }

    public boolean isAdsEnabledInApp() {
        return new PreferenceWork().getStringParamValue("ads_onoff", "on").equals("on");
    }
    //</editor-fold>

    //<editor-fold desc="WORKER ADS BANNERs SERVICE METHODs">
    private boolean isAdsBannerTypeWasLoaded(AdsBannerTypes typeBanner) {
        // Check and mark in one step: returns true only if the type was already listed; otherwise
        // it adds the type and returns false, so the caller goes on only for new types.
        boolean isWasLoaded = false;

        // Первая загрузка, до этого банеров не было ещё
        if (_loadedBannerTypes == null) {
            _loadedBannerTypes = new ArrayList<>();
            _loadedBannerTypes.add(typeBanner);
            return false;
        }

        for (AdsBannerTypes elt : _loadedBannerTypes) {
            if (elt == typeBanner) {
                isWasLoaded = true;
                break;
            }
        }

        if (!isWasLoaded) {
            _loadedBannerTypes.add(typeBanner);
        }

        return isWasLoaded;
    }

    private void removeAdsBannerTypeFromLoaded(AdsBannerTypes typeBanner) {
        if (_loadedBannerTypes != null) {
            // List.remove(Object) drops the first matching entry; types are added only when
            // absent, so there is at most one.
            _loadedBannerTypes.remove(typeBanner);
        }
    }
    //</editor-fold>

}
