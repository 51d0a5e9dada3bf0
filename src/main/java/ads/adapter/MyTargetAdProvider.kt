/*
 * Plugs the myTarget network into the shared AdProvider contract. Ad unit ids arrive in AdMob form
 * and are turned into numeric myTarget slot ids before a banner loader or rewarded loader is made.
 * Requests come from MyTargetAdRequestBuilder, banners from MyTargetBannerAdapter, and banner
 * sizes wrap myTarget AdSize values. Interstitials are refused.
 */
package ads.adapter

import ads.core.AdProvider
import ads.core.BannerAdBase
import ads.core.NativeAdViewHolder
import ads3.AdBuilder
import ads3.AdLoaderBuilder
import ads3.AdSource
import ads3.BannerSize
import ads3.RewardedAdLoader2
import android.content.Context
import android.view.LayoutInflater
import app.util.ContextHolder
import com.my.target.ads.MyTargetView
import yo.app.R
import yo.lib.mp.model.YoModel

/**
 * Ad provider that creates ads through the myTarget SDK. The app asks with AdMob unit ids; each is
 * mapped to its myTarget slot id.
 */
class MyTargetAdProvider : AdProvider {
    /**
     * This id is also the network key that resolveSlotId passes to the unit map, so slots must be
     * listed under the same name.
     */
    override fun getId(): String = "myTarget"

    /**
     * Nothing to do here; the myTarget SDK sets itself up on the first load.
     */
    override fun enable() {
    }

    override fun createAdLoaderBuilder(context: ContextHolder, admobUnitId: String): AdLoaderBuilder {
        return AdMobBannerLoader(context.getContext(), resolveSlotId(admobUnitId))
    }

    /**
     * myTarget has no interstitial slot in the unit map; interstitials come from the primary network.
     */
    override fun getAdSource(id: String): AdSource {
        throw UnsupportedOperationException("myTarget has no interstitial slot, id=$id")
    }

    override fun getAdBuilder(): AdBuilder = MyTargetAdRequestBuilder()

    /**
     * The standard 320x50 banner.
     */
    override fun getBannerSize(): BannerSize = MyTargetBannerSize(MyTargetView.AdSize.ADSIZE_320x50)

    /**
     * No default size; callers use the adaptive size or the 320x50 fallback.
     */
    override fun getDefaultBannerSize(): BannerSize? = null

    override fun getBannerSize(mpContext: ContextHolder, maxWidth: Int): BannerSize {
        // myTarget picks a size that fits maxWidth in the screen's current orientation, so the
        // result can differ after a rotation.
        val adSize = MyTargetView.AdSize.getAdSizeForCurrentOrientation(maxWidth, mpContext.getContext())
        return MyTargetBannerSize(adSize)
    }

    override fun getRewardedAdLoader(admobUnitId: String): RewardedAdLoader2 {
        return RewardedAdProvider(resolveSlotId(admobUnitId))
    }

    override fun createBanner(context: Context): BannerAdBase = MyTargetBannerAdapter(context)

    override fun createNativeAdViewHolder(layoutInflater: LayoutInflater): NativeAdViewHolder {
        // Inflated with a null parent, so the view has no layout params until the caller adds it
        // to a parent.
        val nativeView = layoutInflater.inflate(R.layout.mytarget_native, null)
        return AdMobNativeBinder(nativeView)
    }

    /**
     * The myTarget slot id of an AdMob unit; an unmapped unit throws.
     */
    private fun resolveSlotId(admobUnitId: String): Int {
        // toInt also throws NumberFormatException when the mapped id is not a plain decimal
        // number.
        return YoModel.ad.resolveUnitId(getId(), admobUnitId).toInt()
    }
}
