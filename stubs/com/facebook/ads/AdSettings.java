// Stand-in for the Meta Audience Network SDK (an ad service, not served here): keeps the last
// values given.
package com.facebook.ads;

public class AdSettings {
    public static String[] dataProcessingOptions;
    public static Boolean mixedAudience;

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }

    public static void setMixedAudience(boolean value) {
        mixedAudience = value;
    }
}
