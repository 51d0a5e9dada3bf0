/*
 * Loader builder whose setters return an AdLoaderBuilder, so calls can chain before build yields
 * an AdLoader2.
 */
package ads3;

public interface AdLoaderBuilder {
    AdLoader2 build();

    AdLoaderBuilder setNativeAdLoadedListener(NativeAdListener listener);

    AdLoaderBuilder setRequest(AdEventListener listener);
}
