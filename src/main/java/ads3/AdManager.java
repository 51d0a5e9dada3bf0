/*
 * Entry point of one ad provider, named by getId. It hands out loader builders, ad sources and
 * rewarded loaders keyed by an ad id string, plus a shared ad builder and banner sizes, one of
 * them fitted to a width in dp.
 */
package ads3;

import app.util.ContextHolder;

public interface AdManager {
    AdLoaderBuilder createAdLoaderBuilder(ContextHolder contextHolder, String adId);

    void enable();

    AdSource getAdSource(String adId);

    AdBuilder getAdBuilder();

    BannerSize getBannerSize();

    BannerSize getBannerSize(ContextHolder contextHolder, int dpWidth);

    BannerSize getDefaultBannerSize();

    String getId();

    RewardedAdLoader2 getRewardedAdLoader(String adId);
}
