// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): the reward a rewarded ad grants.
package com.yandex.mobile.ads.rewarded;

public interface Reward {
    int getAmount();

    String getType();
}
