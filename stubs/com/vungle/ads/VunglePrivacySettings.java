// Stand-in for the Vungle (Liftoff) SDK (an ad service, not served here): keeps the last values
// given.
package com.vungle.ads;

public class VunglePrivacySettings {
    public static Boolean gdprOptIn;
    public static Boolean coppa;

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprOptIn = optIn;
    }

    public static void setCOPPAStatus(boolean isUserCoppa) {
        coppa = isUserCoppa;
    }
}
