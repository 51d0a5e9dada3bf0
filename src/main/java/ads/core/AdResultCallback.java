/*
 * One-method callback that receives the error info when no ad can be given.
 */
package ads.core;

import errors.AdErrorInfo;

/**
 * Told when a response cannot give an ad.
 */
public interface AdResultCallback {
    void onError(AdErrorInfo error);
}
