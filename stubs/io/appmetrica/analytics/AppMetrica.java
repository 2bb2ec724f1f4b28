// Stand-in for the AppMetrica analytics SDK: activate records nothing and sends nothing.
package io.appmetrica.analytics;

import android.content.Context;

public final class AppMetrica {
    public static void activate(Context context, AppMetricaConfig config) {
    }
}
