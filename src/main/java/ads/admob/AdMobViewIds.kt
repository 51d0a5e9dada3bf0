/*
 * Collects the view ids of the AdMob native ad layout's assets in one object, so binding code
 * finds each asset's view through one named field.
 */
package ads.admob

import yo.app.R

/**
 * Ids of the asset views in the AdMob native ad layouts.
 */
object AdMobViewIds {
    val ADVERTISER = R.id.admob_native_advertiser
    val MEDIA = R.id.admob_native_media
    val PRICE = R.id.admob_native_price
    val RATING = R.id.admob_native_rating
    val ICON = R.id.admob_native_icon
    val CTA = R.id.admob_native_call_to_action
    val BODY = R.id.admob_native_body
    val HEADLINE = R.id.admob_native_headline
    val AGE = R.id.admob_native_age
}
