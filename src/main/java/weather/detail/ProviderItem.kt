/*
 * Shows the weather source name with an antenna icon on a transparent button that opens the
 * weather's link when clicked. update chooses a station name, then a short provider name, then a
 * localized Unknown; onAttached registers the click listener and onDetached removes it. The
 * antenna image is fetched from the stage atlas once and cached.
 */
package weather.detail

import app.util.getMainThreadPool
import i18n.Localizer
import c8.AppInfo
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Image
import widget.TransparentButton
import yo.lib.mp.gl.core.YoStage
import yo.lib.mp.model.location.StationInfo
import yo.lib.mp.model.weather.WeatherManager

internal class ProviderItem : DetailItem() {
    private var antennaSprite: Image? = null
    /**
     * Built on first access, which attach reaches in onAttached, after the inspector is set.
     */
    private val buttonLazy = lazy {
        val scale = (inspector.requireStage() as YoStage).scaleInfo.scale
        val button = TransparentButton()
        button.name = "RsButtonTransparent"
        button.setup()
        button.isClickable = true
        button.blendMode = 0
        button.addTweenProperty("alpha")
        button.addColorTweenProperty("color")
        button.minWidth = 4 * scale
        button.minHeight = 1 * scale
        button.x = 0f
        button.y = 0f
        button.radius = 50 * scale
        button
    }
    private val button by buttonLazy

    override fun getContainer(): DisplayObject = button

    override fun onAttached() {
        button.setFontStyle(inspector.getFontStyle())
        button.onClick.add(clickListener)
    }

    override fun onDetached() {
        // A detach without an attach finds no button built, and no listener to remove.
        if (buttonLazy.isInitialized()) button.onClick.remove(clickListener)
    }

    private val clickListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            // Clicks do nothing unless the inspector is interactive, and stop silently when the
            // weather has no link or the link has no URL.
            if (!inspector.isInteractive) return
            val model = inspector.model
            val weather = model.weather
            val location = weather.link ?: return
            val url = location.url ?: return
            // The URL is opened from a task posted to the main thread pool rather than inside the
            // event handler.
            getMainThreadPool().execute { AppInfo.AppVersion.openUrl(url) }
        }
    }

    override fun update() {
        val model = inspector.model
        val weather = model.weather
        val info = model.location.resolveCityInfo()!!
        val stationInfo: StationInfo? = info.getStationInfo()
        val providerId = weather.providerId
        val url = weather.link?.url
        // Without a URL the button is made non-interactive, so the listener's URL checks are a
        // second guard.
        button.isInteractive = url != null
        var providerName: String? = null
        // A station name is used only when the weather is not substituted; otherwise the provider
        // id's short name.
        if (stationInfo != null && !weather.isSubstituted()) {
            providerName = stationInfo.name
        } else if (providerId != null) {
            providerName = WeatherManager.getShortProviderName(providerId)
        }
        if (providerName == null) providerName = Localizer.localize("Unknown")
        button.label.text = providerName
        button.setIcon(antenna)
        button.updateLayout()
    }

    private val antenna: Image
        get() {
            if (antennaSprite != null) {
                return antennaSprite!!
            }
            val stage = inspector.requireStage() as YoStage
            val image = stage.atlas.getImage("antenna")
            image.setRenderMode(2)
            antennaSprite = image
            return image
        }
}
