/*
 * Shows an About page by reading a bundled HTML asset into a string and loading it into a WebView.
 * A progress dialog stays up until the chrome client reports 100 percent. Scripts on the page can
 * call a bridge object registered as "javaApi", which returns build strings from BuildInfo and can
 * toggle debug mode and close the screen. doCreate builds everything in order: layout, action bar,
 * page content, bridge, dialog, then the load. doDestroy destroys the WebView.
 */
package yo.host.ui.options

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import report.ErrorReporter
import eh.Bools
import ji.BaseActivity
import java.io.IOException
import java.io.InputStream
import m8.LayoutSetup
import n8.StreamUtils
import pa.BuildInfo
import app.util.Logger
import app.util.getMainThreadPool
import i18n.Localizer
import yo.app.R
import yo.host.YoHost
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions

/**
 * The suppression is needed because doCreate turns on JavaScript for the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
class AboutActivity : BaseActivity(YoHost.getInstance().readinessGate) {

    private val buildInfo = BuildInfo()
    private var destroyed: Boolean = false
    /**
     * Assigned in doCreate before the page load starts; ProgressChromeClient reads it on every
     * progress callback.
     */
    private lateinit var progressDialog: ProgressDialog

    override fun doCreate(savedInstanceState: Bundle?) {
        // If the layout cannot be inflated, the activity finishes and returns, so none of the
        // setup below runs; an UnsatisfiedLinkError is dropped silently, while other exceptions
        // are logged first.
        try {
            setContentView(R.layout.about_activity)
        } catch (e: UnsatisfiedLinkError) {
            finish()
            return
        } catch (e: Exception) {
            Logger.error(e)
            finish()
            return
        }
        LayoutSetup.apply(this, findViewById<View>(R.id.about_layout))
        // Setup stops with an exception if the theme provides no action bar.
        val actionBar = supportActionBar ?: throw IllegalStateException("Required value was null.")
        actionBar.setDisplayHomeAsUpEnabled(true)
        title = Localizer.translate("About")

        val webView = this.findViewById<WebView>(R.id.web_content)
        // The device flag picks one of two files under about/, for example "about/about.html" when
        // the flag is false.
        val path = "about/" + (if (YoModel.isSberDevice) "about_ru_short.html" else "about.html")
        val stream: InputStream? = try {
            assets.open(path)
        } catch (e: IOException) {
            ErrorReporter.report(e)
            null
        }
        var html = StreamUtils.readToString(stream!!)
        webView.webChromeClient = ProgressChromeClient()
        val jsApi = JsApi(applicationContext)
        // JavaScript and the bridge are set up before loadDataWithBaseURL, so the page's scripts
        // can reach javaApi while it loads.
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(jsApi, "javaApi")
        // isForceDarkAllowed exists only from API 29, and it is set only when the night-mode
        // boolean resource is true.
        if (Build.VERSION.SDK_INT >= 29) {
            val isNightMode = resources.getBoolean(Bools.nightMode)
            if (isNightMode) {
                webView.isForceDarkAllowed = true
            }
        }

        progressDialog = ProgressDialog(this);
        progressDialog.setMessage(Localizer.translate("Please wait..."));
        progressDialog.setProgress(0);
        progressDialog.show();
        // The asset base URL lets relative links and resources in the HTML resolve against about/,
        // whichever of the two files was read.
        webView.loadDataWithBaseURL("file:///android_asset/about/about.html", html!!, "text/html", "utf-8", null)
    }

    override fun doDestroy() {
        destroyed = true;
        val webView = findViewById<WebView>(R.id.web_content)
        webView.destroy();
    }

    /**
     * WebView progress runs from 0 to 100; the dialog mirrors it and is dismissed at exactly 100.
     */
    private inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, progress: Int) {
            progressDialog.setProgress(progress);
            if (progress == 100) {
                progressDialog.dismiss()
            }
            super.onProgressChanged(view, progress);
        }
    }

    private inner class JsApi(context: Context) {

        @JavascriptInterface
        fun getFacebookString(): String {
            return buildInfo.getFacebookString()
        }

        @JavascriptInterface
        fun getForPdaString(): String {
            return buildInfo.getForPdaString()
        }

        @JavascriptInterface
        fun getBuildVersion(): String {
            return buildInfo.getBuildVersion()
        }

        @JavascriptInterface
        fun getMadeInRussia(): String {
            return buildInfo.getMadeInRussia()
        }

        @JavascriptInterface
        fun enableDebug() {
            // The toggle is posted to the main thread, and finish is requested right away, so the
            // screen can close before the flag flips.
            getMainThreadPool().post {
                // Each call inverts the flag, so calling it twice restores the previous value.
                DebugOptions.isDebugMode = !DebugOptions.isDebugMode
            }
            finish()
        }
    }
}
