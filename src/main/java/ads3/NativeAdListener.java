/*
 * Callback that receives each native ad once it has loaded.
 */
package ads3;

public interface NativeAdListener {
    void onNativeAdLoaded(NativeAd2 ad);
}
