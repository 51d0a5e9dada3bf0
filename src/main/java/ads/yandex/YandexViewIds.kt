/*
 * Collects the resource ids of the native ad layout's asset views in one place, so binding code
 * reaches each asset view through a named property instead of the generated R class.
 */
package ads.yandex

import yo.app.R

/**
 * Ids of the asset views in the Yandex native ad layout.
 */
object YandexViewIds {
    val age = R.id.yandex_native_age
    val body = R.id.yandex_native_body
    val callToAction = R.id.yandex_native_call_to_action
    val domain = R.id.yandex_native_domain
    val favicon = R.id.yandex_native_favicon
    val feedback = R.id.yandex_native_feedback
    val icon = R.id.yandex_native_icon
    val mediaView = R.id.yandex_native_media
    val price = R.id.yandex_native_price
    val rating = R.id.yandex_native_rating
    val reviewCount = R.id.yandex_native_review_count
    val sponsored = R.id.yandex_native_sponsored
    val title = R.id.yandex_native_title
    val warning = R.id.yandex_native_warning
}
