/*
 * Renders the header's location button, which shows the current location's title and optional
 * subtitle, a geo-location arrow and, in one layout mode, a search icon; a release over the button
 * starts a location search. Listeners on the theme, the location manager and the location feed
 * `applyColors`, `updateRegion` and `updateTexts`. Those store text and flags and call
 * `invalidate`, and `layout` then measures, truncates and positions everything. The text fields
 * are created only on the first `doStageAdded`, so text and color code that touches them needs the
 * button to have been on a stage. The initial-search state keeps the skin highlighted until a
 * search starts or a real location appears.
 */
package de

import app.util.Analytics
import report.ErrorReporter
import c8.AppInfo
import app.App
import kotlin.math.max
import kotlin.math.min
import p7.AlphaSkin
import app.util.Logger
import rs.lib.mp.thread.Threads
import i18n.Localizer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.MotionEvent
import rs.lib.mp.thread.ThreadController
import ui.Button
import text.AbstractTextField
import text.TextFieldFactory
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import main.MainView

/**
 * Location button implementation.
 */
class HeaderLocationButton(header: Header) : Button(null) {
    /**
     * Re-reads the region flag whenever the location manager changes; it is added and removed
     * through posts to the main thread.
     */
    private val managerChangeListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            updateRegion()
        }
    }
    private val locationChangeListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            updateTexts()
        }
    }
    /**
     * Lateinit: created in `doStageAdded`, so any access before the first stage add throws.
     */
    private lateinit var titleTxt: AbstractTextField
    private lateinit var summaryTxt: AbstractTextField
    /**
     * Vertical pivot is TOP.
     */
    private val geoLocationIcon: Image
    /**
     * Vertical pivot is TOP.
     */
    private var searchIcon: Image? = null
    private val header = header
    private val styleOnChange = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            applyColors()
        }
    }
    /**
     * True between `enterInitialSearch` and `exitInitialSearch`; it mirrors the skin highlight.
     */
    private var initialSearchActive = false
    /**
     * Copied from the remote-config flag in `updateRegion`; for geo locations it decides whether
     * the subtitle is kept.
     */
    private var regionVisible = false
    private var title: String? = null
    private var subtitle: String? = null
    /**
     * When non-null, `layout` shows only this text and hides the summary field.
     */
    private var overrideTitle: String? = null
    private var buttonName = "HeaderLocationButton"
    /**
     * NaN until the first `layout` computes it; `wrapTextToField` refuses to work while it is NaN.
     */
    private var maxWidth = Float.NaN
    override val threadController: ThreadController
    /**
     * Ensures the text fields are built only once, even if the button is added to a stage again.
     */
    private var firstStageAdd = true

    init {
        threadController = header.threadController
        val theme = model.session.getTheme()
        val scale = theme.scale
        val context = App.getContext()
        val atlas = context.getAtlas()
        name = "location-button"
        isInteractive = true
        isClickable = true
        hitTestEnabled = true
        setPadding(8 * scale)
        geoLocationIcon = Image(atlas.findTexture("geo-location-arrow"))
        addChild(geoLocationIcon)
        // The "?" placeholder stays until `setTitleText` receives a non-null title, which clears
        // the override.
        setOverrideTitle("?")
        // The search icon exists only in layout mode 1; `layout` reserves room for it only when it
        // exists.
        if (model.layoutMode == 1) {
            val image = Image(atlas.requireTexture("search"))
            addChild(image)
            searchIcon = image
        }
        val skinItem = theme.getOnChange()
        skinItem.add(styleOnChange)
        // Listener registration on the location manager is posted to the main thread, and
        // `doDispose` removes it the same way.
        Threads.getMainThreadController().post {
            YoModel.locationManager.onChange.add(managerChangeListener)
        }
        val location = model.locationModel.location
        location.onChange.add(locationChangeListener)
        // The first region read is deferred and skipped if the button was disposed before the post
        // runs.
        Threads.getMainThreadController().post h@{
            if (isDisposed) return@h
            updateRegion()
        }
    }

    /**
     * Derives the title and subtitle from the main location info, then pushes them into the
     * fields, colors and header. For example, a geo location with `regionVisible` false loses its
     * subtitle, while a location without `mainId` shows the search prompt.
     */
    private fun updateTexts() {
        val model = model
        val locationModel = model.locationModel
        val location = locationModel.location
        // A location without `mainInfo` is treated as an error and throws.
        val info = location.mainInfo ?: throw IllegalStateException("Required value was null.")
        // Geo locations hide the subtitle unless the region is shown; excluded districts always hide it
        val hideSubtitle = if (location.isMainGeoLocation) {
            if (info.serverInfo.isDistrict() && isExcludedFeatureCode(info)) true else !regionVisible
        } else {
            false
        }
        var title: String? = info.formatTitle()
        var subtitle: String? = info.formatSubtitle()
        if (hideSubtitle) {
            subtitle = null
        }
        if (location.mainId == null) {
            title = Localizer.localize("Tap to search for a location")
            subtitle = null
        } else {
            if (initialSearchActive) {
                // Leaving the initial search calls `updateTexts` again, but the flag is already
                // false by then, so this branch runs only once.
                exitInitialSearch()
            }
        }
        geoLocationIcon.visible = location.isMainGeoLocation
        setTitleText(title)
        setSubtitle(subtitle)
        // Does nothing when the button is not on a stage.
        applyColors()
        invalidate()
        header.refresh()
    }

    /**
     * True for feature code "PPLX" or any code that starts with "ADM" (for example "ADM2"); a null
     * code gives false.
     */
    private fun isExcludedFeatureCode(info: LocationInfo): Boolean {
        val fc = info.serverInfo.featureCode
        return if (fc != null) fc == "PPLX" || fc.indexOf("ADM") == 0 else false
    }

    private fun applyColors() {
        val stage = stage ?: return
        val theme = stage.getTheme()
        applyTextColors()
        val color = theme.getColor("color")
        val alpha = theme.getAlpha("alpha")
        geoLocationIcon.color = color
        // The arrow is drawn at 70% of the theme alpha, so a theme alpha of 1.0 gives 0.7.
        geoLocationIcon.alpha = 0.7f * alpha
        val searchIcon = searchIcon
        if (searchIcon != null) {
            searchIcon.color = color
            searchIcon.alpha = alpha
        }
    }

    private fun applyTextColors() {
        // Unlike `applyColors`, this throws when there is no stage.
        val stage = requireStage()
        val theme = stage.getTheme()
        val color = theme.getColor("color")
        val alpha = theme.getAlpha("alpha")
        titleTxt.multColor = color
        titleTxt.alpha = alpha
        summaryTxt.multColor = color
        summaryTxt.alpha = alpha
    }

    /**
     * Shortens text to one line that fits `maxWidth`. It removes one character at a time and
     * appends "..." until the width fits, the text runs out, or 200 steps pass. For example, if
     * "Springfield" is too wide, it tries "Springfiel...", then "Springfie...", and so on.
     */
    private fun wrapTextToField(field: AbstractTextField, text: String?, maxWidth: Float) {
        var text: String = text ?: ""
        // A NaN width means `layout` has not run yet; the problem is reported and the field is
        // left as it is.
        if (maxWidth.isNaN()) {
            ErrorReporter.report(IllegalStateException("HeaderLocationButton.wrapTextToField(), maxWidth is not NaN."))
            return
        }
        var i = 0
        // Clearing the field's own max width stops it from wrapping, so `width` measures the text
        // on a single line.
        field.maxWidth = Float.NaN
        field.text = text
        if (field.width > maxWidth) {
            i = 0
            while (i < 200 && text.length != 0) {
                text = text.substring(0, text.length - 1)
                field.text = text + "..."
                if (field.width <= maxWidth) {
                    break
                }
                i++
            }
            // Reaching 200 removals is reported, and the field keeps the last shortened text.
            if (i == 200) {
                ErrorReporter.report(IllegalStateException("HeaderLocationButton.wrapTextToField(), too many iterations."))
                return
            }
        }
    }

    /**
     * Any highlight is removed first, then the search starts later on the main thread, unless the
     * button has been disposed by then.
     */
    private fun triggerSearch() {
        if (initialSearchActive) {
            exitInitialSearch()
        }
        Threads.getMainThreadController().post l8@{
            if (isDisposed) return@l8
            model.searchController.startSearch()
        }
    }

    fun enterInitialSearch() {
        Analytics.logEvent("enter_initial_search", null)
        initialSearchActive = true
        // The skin must be an `AlphaSkin`; any other skin makes this cast throw.
        val skin = getSkin() as AlphaSkin
        skin.showHighlight()
        updateTexts()
    }

    private fun exitInitialSearch() {
        // The analytics event is logged even when the state check below then rejects the call.
        Analytics.logEvent("exit_initial_search", null)
        if (!initialSearchActive) {
            Logger.warn("Not in highlight state")
            return
        }
        initialSearchActive = false
        val skin = getSkin() as AlphaSkin
        skin.hideHighlight()
        updateTexts()
    }

    val model: MainView
        get() = header.getRoot().getMainView()

    private fun updateRegion() {
        if (isDisposed) return
        // The remote config is read on the calling thread; the result is applied on the button's
        // own thread controller.
        val value = YoModel.remoteConfig.getBoolean("show_region_in_header")
        threadController.post h@{
            if (isDisposed) return@h
            regionVisible = value
            updateTexts()
        }
    }

    private fun pressDown() {
        setPressed(true)
    }

    private fun onRelease(event: MotionEvent) {
        // Pressed is always cleared, but a search starts only if the pointer is still over the
        // button and the action code is not 3.
        setPressed(false)
        if (!isHit) return
        if (event.getAction() == 3) return
        triggerSearch()
    }

    private fun updateHitState() {
        // During a move, the pressed look follows whether the pointer is still over the button.
        setPressed(isHit)
    }

    private fun setSubtitle(subtitle: String?) {
        // Equal values return early, so repeated updates do not trigger a relayout.
        if (this.subtitle == subtitle) return
        this.subtitle = subtitle
        invalidate()
    }

    fun setTitleText(title: String?) {
        if (this.title == title) return
        this.title = title
        // A real title replaces the "?" override; a null title leaves the override in place.
        if (title != null) overrideTitle = null
        invalidate()
    }

    /**
     * If not null, this text is displayed instead of the title and the subtitle.
     */
    fun setOverrideTitle(title: String?) {
        if (overrideTitle == title) return
        overrideTitle = title
        // An override hides the subtitle by clearing it, because `layout` shows only the override.
        if (title != null) subtitle = null
        invalidate()
    }

    /**
     * vertical pivot is TOP
     */
    override fun layout() {
        // A zero width makes all the measurements meaningless, so layout is skipped.
        if (this.width == 0f) return
        val isRtl = Localizer.isRtl
        val stage = requireStage()
        val theme = stage.getTheme()
        val scale = theme.scale
        val gap = 8 * scale
        val actualStageWidth = this.width - getPaddingLeft()
        // Example at scale 1: width 300 with left padding 8 gives 292. With a 24-wide search icon
        // this becomes 292-24-24=244, and with a visible 16-wide arrow it becomes 244-16-8=220.
        val actualMaxWidth =
            min(getMaxContentWidth().toDouble(), actualStageWidth.toDouble()).toFloat()
        var maxWidth = actualMaxWidth
        val iconPadding = 12 * scale
        val resolvedSearch = searchIcon
        if (resolvedSearch != null) {
            maxWidth -= resolvedSearch.width + 2 * iconPadding
        }
        val resolvedLocationIcon = geoLocationIcon
        if (resolvedLocationIcon.visible) {
            maxWidth = maxWidth - resolvedLocationIcon.width - gap
        }
        this.maxWidth = maxWidth
        // A very small width is only reported; layout carries on with it.
        if (maxWidth < 10) {
            ErrorReporter.report(
                IllegalStateException(
                    "HeaderLocationButton.maxWidth is small, maxWidth=" + maxWidth + ", getIconWidth()=" + this.width +
                            ", gap=" + gap + ", searchIcon=" + resolvedSearch?.width + ", geoLocationIcon=" + resolvedLocationIcon.width
                )
            )
        }
        titleTxt.maxLines = 2
        val overrideTitle = overrideTitle
        val subtitle = subtitle
        // The override text may wrap to two lines within `maxWidth`; with a subtitle, both texts
        // are cut to one line each, and a title alone may wrap.
        if (overrideTitle != null) {
            titleTxt.maxWidth = maxWidth
            titleTxt.text = overrideTitle
            summaryTxt.visible = false
        } else {
            summaryTxt.visible = subtitle != null
            if (subtitle != null) {
                wrapTextToField(titleTxt, title, this.maxWidth)
                wrapTextToField(summaryTxt, subtitle, this.maxWidth)
            } else {
                titleTxt.maxWidth = maxWidth
                titleTxt.text = title ?: ""
            }
        }
        var textWidth = titleTxt.width
        val summaryVisible = summaryTxt.visible
        if (summaryVisible) {
            textWidth = max(textWidth.toDouble(), summaryTxt.width.toDouble()).toFloat()
        }
        // The widest text plus both icons is the content width that wide mode centers on the
        // button.
        var contentWidth = textWidth
        if (resolvedLocationIcon.visible) {
            contentWidth += resolvedLocationIcon.width + gap
        }
        if (resolvedSearch != null) {
            contentWidth += resolvedSearch.width + 2 * iconPadding
        }
        var contentX = getPaddingLeft()
        // In right-to-left mode the x position starts at the negative padding and moves further
        // negative as each item is placed.
        if (isRtl) {
            contentX = -getPaddingLeft()
        }
        if (AppInfo.isWide()) {
            // center location text
            contentX = this.width / 2.0f - contentWidth / 2.0f
        }
        val iconCenterY = height / 2.0f
        if (resolvedLocationIcon.visible) {
            if (isRtl) {
                contentX -= resolvedLocationIcon.width
            }
            resolvedLocationIcon.x = contentX
            if (isRtl) {
                contentX -= gap
            } else {
                contentX += resolvedLocationIcon.width + gap
            }
        }
        if (isRtl) {
            contentX -= titleTxt.width
        }
        if (AppInfo.isWide()) {
            titleTxt.x = contentX + textWidth / 2.0f - titleTxt.width / 2.0f
        } else {
            titleTxt.x = contentX
        }
        // With a summary, the title sits at `gap` and the summary sits 4*scale below it; without
        // one, the title is centered vertically.
        if (summaryVisible) {
            titleTxt.y = gap
            val summaryY = gap + titleTxt.height + 4 * scale
            summaryTxt.y = summaryY
            if (AppInfo.isWide()) {
                summaryTxt.x = contentX + textWidth / 2.0f - summaryTxt.width / 2.0f
            } else {
                summaryTxt.x = contentX
            }
            if (resolvedLocationIcon.visible) {
                resolvedLocationIcon.y = titleTxt.y + titleTxt.height / 2.0f - resolvedLocationIcon.height / 2.0f
            }
        } else {
            titleTxt.y = iconCenterY - titleTxt.height / 2.0f
        }
        val fontSize = titleTxt.style.getFontSize()
        // This overrides the arrow's y set above, centering it on the first text line using the
        // font size; it runs even when the arrow is hidden.
        resolvedLocationIcon.y = titleTxt.y + fontSize / 2 - resolvedLocationIcon.height / 2.0f

        if (resolvedSearch != null) {
            // The search icon goes `iconPadding` in from the right edge, or from the right edge of
            // the centered content in wide mode; in right-to-left mode it uses `iconPadding -
            // width` instead.
            contentX = this.width
            if (AppInfo.isWide()) {
                contentX = this.width / 2.0f + contentWidth / 2.0f
            }
            contentX -= resolvedSearch.width + iconPadding
            resolvedSearch.x = if (isRtl) iconPadding - this.width else contentX
            resolvedSearch.y = iconCenterY - resolvedSearch.height / 2.0f
        }
    }

    override fun doDispose() {
        // Removes the three listeners added in `init`, including the posted removal on the main
        // thread.
        model.session.getTheme().getOnChange().remove(styleOnChange)
        Threads.getMainThreadController().post {
            YoModel.locationManager.onChange.remove(managerChangeListener)
        }
        model.locationModel.location.onChange.remove(locationChangeListener)
        super.doDispose()
    }

    override fun doMotion(e: MotionEvent) {
        // Motion is ignored entirely while the button is non-interactive.
        if (!isInteractive) return
        if (e.isDown()) {
            pressDown()
        } else if (e.isMove()) {
            updateHitState()
        } else if (e.isUp()) {
            onRelease(e)
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        val stage = requireStage()
        // Creates the title and summary fields once; in wide mode both use alignment 1 so they
        // match the centered layout.
        if (firstStageAdd) {
            firstStageAdd = false
            val styles = stage.getTheme().getTextStyles()
            val factory = TextFieldFactory
            titleTxt = factory.createDefaultTextField(styles.getTitleStyle())
            if (AppInfo.isWide()) {
                titleTxt.alignment = 1
            }
            addChild(titleTxt)
            summaryTxt = factory.createDefaultTextField(styles.getSummaryStyle())
            if (AppInfo.isWide()) {
                summaryTxt.alignment = 1
            }
            addChild(summaryTxt)
            summaryTxt.visible = false
        }
    }

    override var styleName: String?
        get() = buttonName
        set(value) {
            // Setting null restores the default style name.
            buttonName = value ?: "HeaderLocationButton"
        }

    companion object
}
