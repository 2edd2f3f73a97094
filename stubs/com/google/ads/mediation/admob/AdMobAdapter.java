// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the key under which
// AdMob's own extras ("npa", "rdp") travel in an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
