// Stand-in for the Tapjoy SDK (an ad service, not served here): keeps the last values given.
package com.tapjoy;

public class TJPrivacyPolicy {
    public String userConsent;
    public Boolean belowConsentAge;

    public void setUserConsent(String value) {
        userConsent = value;
    }

    public void setBelowConsentAge(boolean value) {
        belowConsentAge = value;
    }
}
