// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): the data of one counted impression.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
    String getRawData();
}
