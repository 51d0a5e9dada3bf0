// Stand-in for the myTarget SDK (not served by Maven Central): why an ad failed to load.
package com.my.target.common.models;

public interface IAdLoadingError {
    int getCode();

    String getMessage();
}
