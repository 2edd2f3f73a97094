// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): initialisation is
// logged under "MobileAds"; the request configuration is kept.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration(
            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialize " + context.getPackageName());
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
