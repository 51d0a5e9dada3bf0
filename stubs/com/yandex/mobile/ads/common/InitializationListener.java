// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): told when the SDK is ready.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
