// Stand-in for the myTarget SDK (not served by Maven Central): the user's consent to personalized ads.
package com.my.target.common;

public final class MyTargetPrivacy {
    private static Boolean userConsent;

    private MyTargetPrivacy() {
    }

    /**
     * The consent is only stored here and nothing reads it, while the myTarget SDK sends it with
     * its ad requests.
     */
    public static synchronized void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}
