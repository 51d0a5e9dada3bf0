/*
 * Android-side helpers for the model. They build the shared OkHttp client that LoadTask installs
 * through initNetworking, expose the resource locator for the remote-config defaults, and open a
 * store page where users can rate the app.
 */
package yo.lib.mp.model

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import app.util.AppContext

import download.HttpClientHolder
import download.OkHttpHelper

import okhttp3.OkHttpClient

import platform.FileLocator

import resources.AndroidResourceLocator

import report.ErrorReporter

import yo.lib.mp.model.mp.R

object YoModelHelper {
    val remoteConfigDefaultsXmlLocator: FileLocator = AndroidResourceLocator(
        AppContext.context,
        R.xml.remote_config_defaults
    )

    private fun buildOkHttpClient(): OkHttpClient {
        // On API 21 and lower, a missing INTERNET permission is reported as an error, but the
        // client is still built and returned.
        if (Build.VERSION.SDK_INT <= 21 &&
            (androidx.core.content.ContextCompat.checkSelfPermission(
                AppContext.application,
                Manifest.permission.INTERNET
            ) != PackageManager.PERMISSION_GRANTED )) {
            val exception = IllegalStateException("Internet permission missing")
            ErrorReporter.instance.report(exception)
        }
        return OkHttpHelper.createClient(false).build()
    }

    @JvmStatic
    fun openStoreRatePage(activity: Activity) {
        // The store-specific rate URL is tried first. If no activity can handle it, the fixed web
        // URL is opened instead.
        var rateAppUri = StoreUtil.getProductRatePageUrl()
        var intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse(rateAppUri))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.weatherapp&referrer=utm_source%3Dweatherapp_free"))
            activity.startActivity(intent)
        }
    }

    /**
     * Called from LoadTask's final callback and replaces the client held by HttpClientHolder.
     */
    fun initNetworking() {
        HttpClientHolder.setClient(buildOkHttpClient())
    }
}
