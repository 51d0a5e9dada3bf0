// Stand-in for Google Mobile Ads (not served by Maven Central): the AdMob network adapter class, keying a request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
