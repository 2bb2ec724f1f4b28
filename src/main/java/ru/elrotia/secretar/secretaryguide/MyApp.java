/*
 * Sets up app-wide state when the process starts: it stores the application instance statically,
 * activates AppMetrica analytics, initializes the ad SDK and creates the shared ThemeWorker in
 * Constants.tw. It also gives WorkManager its configuration.
 */
package ru.elrotia.secretar.secretaryguide;

import android.util.Log;

import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.util.concurrent.Executors;

import ru.elrotia.secretar.secretaryguide.ads.AdsYandexWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;

public class MyApp extends MultiDexApplication implements Configuration.Provider {
    private static MyApp mContext;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApp getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;

        AppMetricaConfig config = AppMetricaConfig
                .newConfigBuilder("YOUR_APPMETRICA_API_KEY")
                .build();
        AppMetrica.activate(this, config);

        //инициализирую SDK рекламы
        AdsYandexWork ayw = new AdsYandexWork(this);
        ayw.initializeSDK();

        // Activities such as Activity_Accounts call Constants.tw in field initializers, so this
        // must be set before any activity is created.
        Constants.tw = new ThemeWorker();
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager jobs run on five fixed threads with verbose logging.
        return new Configuration.Builder()
                .setExecutor(Executors.newFixedThreadPool(5))
                .setMinimumLoggingLevel(Log.VERBOSE)
                .build();
    }
}
