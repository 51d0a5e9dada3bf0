/*
 * Sets up the look of the app's UI controls from one texture atlas and the UI manager's scale
 * factor. Construction first builds shared frames, strip frames and cursor textures from the
 * atlas, then text styles whose sizes depend on device class, then pairs one init object with each
 * style name through register or extend. When a control is skinned, its init casts it to the
 * expected type and sets its skins, paddings, hit areas and text styles. Frames and textures are
 * built once and shared by all inits, while each skin gets its own new bitmap or shape body.
 */
package app.ui.theme

import app.ui.buttons.LocationButtonControl
import app.ui.buttons.TopBarControl
import c8.AppInfo
import de.HeaderView
import ec.GlApp
import kotlin.math.floor
import l7.FrameBitmap
import l7.StripBitmap
import i6.Dimens
import o7.Frame
import o7.StripFrame
import p7.Control
import p7.Skin
import p7.SkinBuilder
import p7.SkinnedButton
import p7.SkinnedLabel
import p7.UiManager
import app.util.Analytics
import i18n.Localizer
import rd.ColorPanel
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.Rectangle2
import rs.lib.mp.pixi.Shape
import rs.lib.mp.pixi.TextureRegion
import rs.lib.mp.ui.Tooltip
import rs.lib.mp.ui.TooltipPointer
import rs.lib.mp.ui.UiPanel
import sd.CrumbBar
import td.ForecastPanel
import td.LocationListItem
import td.StateSkin
import ud.InspectorFolder
import app.weather.info.ClassicInspector
import text.TextFieldFactory
import text.TextStyle
import weather.detail.Inspector
import timebar.TimeBar
import weather.icon.WeatherIconPanel

/**
 * Every init class below casts the incoming control with `as`, so the control behind each
 * registered name must be of that cast type or initialize throws ClassCastException.
 */
internal open class ThemeSkinBuilder(uiManager: UiManager) : SkinBuilder() {
    /**
     * Declared before every atlas-backed field because the `stage` and `scale` getters read it,
     * and Kotlin runs property initializers in declaration order; moved below them, it would still
     * be null while those fields are built.
     */
    val uiManager = uiManager
    /**
     * The rectangle values are computed once here from the scale at construction time and are not
     * floored, unlike the tab frames below; at scale 1.5 they are 24, 24, 120 and 120.
     */
    protected val roundRectFrame = Frame(
        stage.requireTexture("round-rect"), Rectangle2(scale * 16, 16 * scale, scale * 80, 80 * scale)
    )
    protected var rectTexture: TextureRegion = stage.requireTexture("rect")
        private set
    /**
     * Each value is floored to a whole pixel; at scale 1.5 the rectangle is 36, 36, floor(79.5)=79
     * and floor(76.5)=76.
     */
    protected val roundTabFrame = Frame(
        stage.requireTexture("round-tab"),
        Rectangle2(floor(scale * 24), floor(scale * 24), floor(scale * 53), floor(51 * scale))
    )
    /**
     * Matches roundTabFrame except for the last value (46 instead of 51); at scale 1.5 it becomes
     * floor(69)=69.
     */
    protected val roundTabInvertedFrame = Frame(
        stage.requireTexture("round-tab-inverted"),
        Rectangle2(floor(scale * 24), floor(24 * scale), floor(53 * scale), floor(46 * scale))
    )
    /**
     * The four vals below have no initializer here and get their only assignment in the init
     * block, which Kotlin requires before construction finishes.
     */
    protected val liveButtonFrame: StripFrame
    protected val timeStripeFrame: StripFrame
    protected val cursorTexture: TextureRegion
    protected val cursorShadowTexture: TextureRegion
    protected val cursorGlowTexture: TextureRegion
    /**
     * Private, unlike the other cursor textures, and read only by TimeBarInit.
     */
    private val cursorDotTexture: TextureRegion

    init {
        // Phone uses 19 and 28, other devices 23 and 40. The strip frame receives scale*tmp and (h
        // - tmp)*scale, so at scale 2 a phone passes 38 and 18 while a tablet passes 46 and 34.
        var tmp = if (AppInfo.isPhone) 19f else 23f;
        var h = if (AppInfo.isPhone) 28f else 40f;
        liveButtonFrame = StripFrame(
            stage.requireTexture("live-button-up"), scale * tmp, (h - tmp) * scale, "horizontal"
        );

        // Uses requireTexture, which the cursor loads below do not.
        val timeStripeTexture = stage.requireTexture("time-stripe-round")
        timeStripeFrame = StripFrame(
            timeStripeTexture,
            14 * scale,
            5 * scale
        )
        // The `!!` makes a missing cursor texture throw NullPointerException while the builder is
        // being constructed, before any time bar is skinned.
        cursorTexture = stage.findTexture("cursor")!!
        cursorShadowTexture = stage.findTexture("cursor-shadow")!!
        cursorDotTexture = stage.findTexture("cursor-dot")!!
        cursorGlowTexture = stage.findTexture("cursor-glow")!!

        // Each style is built, given a preset name, then handed to the matching add method. Small,
        // medium, am/pm and small-time styles use the regular font, while large and huge use the
        // light font. Sizes come from the getters further down, evaluated once here.
        val smallStyle = TextStyle(Fonts.regular(), smallSize)
        smallStyle.setPreset("small")
        addSmallStyle(smallStyle)

        val mediumStyle = TextStyle(Fonts.regular(), mediumSize)
        mediumStyle.setPreset("medium")
        addMediumStyle(mediumStyle)

        val largeStyle = TextStyle(Fonts.light(), largeSize)
        largeStyle.setPreset("large")
        addLargeStyle(largeStyle)

        val amPmStyle = TextStyle(Fonts.regular(), amPmSize)
        amPmStyle.setPreset("ampm")
        addAmPmStyle(amPmStyle)

        val smallTimeStyle = TextStyle(Fonts.regular(), timeSize)
        smallTimeStyle.setPreset("smallTime")
        addSmallTimeStyle(smallTimeStyle)

        val hugeStyle = TextStyle(Fonts.light(), hugeSize)
        hugeStyle.setPreset("huge")
        addHugeStyle(hugeStyle)

        // Each register call ties a new init instance to a style name. Each extend call passes an
        // init, an already registered name as its second argument, and a new name.
        register(RsButtonInit(), "RsButton");
        extend(TransparentButtonInit(), "RsButton", "RsButtonTransparent");
        register(NuMonitorInit(), "NanoMonitor");
        register(HeaderLocationButtonInit(), "HeaderLocationButton");

        // HeaderLocationButton, LocationButton, TopBar, Header and RefreshSwitch get their own
        // inits, while two round-button names share layoutSelected and differ only in the alpha
        // value set by RoundButtonInit.
        register(LocationButtonInit(), "LocationButton");
        register(TopBarInit(), "TopBar");
        register(HeaderInit(), "Header");
        register(RefreshSwitchInit(), "RefreshSwitch");
        register(RoundButtonInit(), "transparent-round-button");
        register(PlainBackgroundInit(), "round-button");
        extend(GameButtonInit(), "RsButton", "game-button");

        // Every button variant here names RsButton as its second argument, and most of their inits
        // also start from applyButtonDefaults.
        extend(ActionButtonInit(), "RsButton", "action-button");
        extend(LiveButtonInit(), "RsButton", "yo-live-button");
        extend(TvButtonInit(), "RsButton", "tv-button");
        extend(CloseButtonInit(), "RsButton", "close-button");
        extend(MessageLabelInit(), "RsButton", "message-label");
        register(TooltipInit(), "RsTooltip");
        register(
            SkinnedContainerInit(),
            "RsSkinnedContainer"
        );
        register(TimeIndicatorInit(), "TimeIndicator");
        register(InspectorFolderInit(), "InspectorFolder");
        register(PhoneInspectorInit(), "PhoneInspector");
        // The PhoneInspector and ClassicInspector "background" extensions use separate init
        // classes that repeat the base text styles and also attach a frame skin as the inspector's
        // background.
        extend(PhoneInspectorBackgroundInit(), "PhoneInspector", "background");
        register(ClassicInspectorInit(), "ClassicInspector");

        extend(ClassicInspectorBackgroundInit(), "ClassicInspector", "background");
        register(CrumbBarInit(), "CrumbBar");
        register(ControlColorInit(), "CopyrightBar");
        register(
            LandscapeActionsInit(),
            "LandscapeActionsContainer"
        );
        register(TimeBarInit(), "TimeBar");
        register(ForecastPanelInit(), "ForecastPanel");
        register(DayTileInit(), "DayTile");

        register(DayTileSeparatorInit(), "DayTileSeparator");
        register(CopyrightBarInit(), "WeatherStatePanel");
        register(
            LandscapePanelInit(),
            "AppLandscapePanel"
        );
        // Same init class as AppLandscapePanel, but with its own new instance, so the two names
        // share settings and not state.
        register(
            LandscapePanelInit(),
            "WallpaperLandscapePanel"
        );

    }

    companion object

    /**
     * A skin over a bare Shape with no texture. Alpha and color come from the named background
     * properties, and dark alpha and color come from the darkBackground ones.
     */
    private fun createPlainBackgroundSkin(): Skin {
        val skin = Skin(Shape())
        skin.name = "skin"
        skin.setAlphaProperty("backgroundAlpha")
        skin.setColorProperty("backgroundColor")
        skin.setDarkAlphaProperty("darkBackgroundAlpha")
        skin.setDarkColorProperty("darkBackgroundColor")
        return skin
    }

    /**
     * Same property wiring as createPlainBackgroundSkin, but drawn from the rounded-rect frame.
     * Each call builds a new FrameBitmap.
     */
    private fun createBackgroundSkin(): Skin {
        val skin = Skin(FrameBitmap(roundRectFrame))
        skin.name = "skin"
        skin.setAlphaProperty("backgroundAlpha")
        skin.setColorProperty("backgroundColor")
        skin.setDarkAlphaProperty("darkBackgroundAlpha")
        skin.setDarkColorProperty("darkBackgroundColor")
        return skin
    }

    /**
     * Same as createBackgroundSkin except that no name is set and the result is typed as
     * DisplayObject, which is what the setSkin callers below accept.
     */
    private fun createFrameBackgroundSkin(): DisplayObject {
        val skin = Skin(FrameBitmap(roundRectFrame))
        skin.setAlphaProperty("backgroundAlpha")
        skin.setColorProperty("backgroundColor")
        skin.setDarkAlphaProperty("darkBackgroundAlpha")
        skin.setDarkColorProperty("darkBackgroundColor")
        return skin
    }

    /**
     * Used by the round-button styles. Minimum size is 44 scaled units. The hit square is
     * floor(36*scale), or floor(54*scale) on large screens or tablets; at scale 1.5 that is 54
     * against 81.
     */
    private fun layoutSelected(button: SkinnedButton) {
        button.minWidth = scale * 44
        button.minHeight = 44 * scale
        button.setAlphaProperty("alpha")
        button.setColorProperty("color")
        var hitSide = floor(scale * 36)
        if (AppInfo.isLargeScreen() || AppInfo.isTablet) {
            hitSide = floor(scale * 54)
        }
        // The focus skin here has a bare Shape body rather than the default frame bitmap, matching
        // the textureless selected skin below.
        button.setFocusSkin(createFocusedSkin(Shape()))
        val selectedSkin = createAlphaColorSkin()
        selectedSkin.name = "selected"
        button.setSelectedSkin(selectedSkin)
        button.setSelectable(true)
        button.setHitWidth(hitSide)
        button.setHitHeight(hitSide)
        button.setTextStyle(lightTextStyle)
    }

    /**
     * Corner radius is 2 scaled units, doubled to 4 on large screens; at scale 2 that is 4 against
     * 8. Alpha and color come from the plain alpha and color properties, not the background ones.
     */
    private fun createAlphaColorSkin(): Skin {
        val shape = Shape()
        shape.radius = scale * 2
        if (AppInfo.isLargeScreen()) {
            shape.radius = scale * 4
        }
        val skin = Skin(shape)
        skin.name = "skin"
        skin.setAlphaProperty("alpha")
        skin.setColorProperty("color")
        return skin
    }

    /**
     * Recomputed on each read, and it casts uiManager.stage to GlApp, so a stage of any other type
     * throws ClassCastException, even during construction where the fields above read it.
     */
    val stage: AtlasRegions
        get() = (uiManager.stage as GlApp).atlas

    /**
     * Empty override, so resetting this builder leaves the frames, textures and registrations
     * built in the constructor in place.
     */
    override fun reset() {}

    /**
     * Phone passes 12*scale to Dimens.round, other devices 18*scale; at scale 1.5 that is 18
     * against 27 before rounding.
     */
    protected val timeSize: Int
        get() = if (AppInfo.isPhone) Dimens.round(12*scale) else Dimens.round(18*scale)

    private val smallSize: Int
        get() = if (AppInfo.isPhone) Dimens.round(15*scale) else Dimens.round(17*scale)

    /**
     * Unlike the other size getters, this one tests large screen or tablet rather than phone, so a
     * large-screen phone gets the 21 size.
     */
    private val mediumSize: Int
        get() = if (AppInfo.isLargeScreen() || AppInfo.isTablet) Dimens.round(21*scale) else Dimens.round(18*scale)

    /**
     * Tablet is tested first, so a device flagged as both tablet and phone gets 35. Any other
     * non-phone gets 42 and a phone gets 29, all multiplied by scale before rounding.
     */
    protected val largeSize: Int
        get() = if (AppInfo.isTablet) Dimens.round(35*scale) else if (!AppInfo.isPhone) Dimens.round(42*scale) else Dimens.round(29*scale)

    protected val hugeSize: Int
        get() = if (AppInfo.isPhone) Dimens.round(43*scale) else Dimens.round(50*scale)

    /**
     * Alpha and color come from the darkBackground properties. The skin also gets a fixed dark
     * color from the literal passed below and a scale of 1.
     */
    protected fun createDarkRectSkin(): DisplayObject {
        val skin = Skin(Image(rectTexture))
        skin.name = "skin"
        skin.setAlphaProperty("darkBackgroundAlpha")
        skin.setColorProperty("darkBackgroundColor")
        skin.scale = 1f
        skin.setDarkColor(16711680)
        return skin
    }

    /**
     * Reads both normal and dark alpha and color from the darkBackground properties, and also sets
     * an explicit alpha value of 0.
     */
    protected fun createTransparentRectSkin(): Skin {
        val skin = Skin(Image(rectTexture))
        skin.setAlphaProperty("darkBackgroundAlpha")
        skin.setColorProperty("darkBackgroundColor")
        skin.setAlphaValue(0f)
        skin.setDarkAlphaProperty("darkBackgroundAlpha")
        skin.setDarkColorProperty("darkBackgroundColor")
        return skin
    }

    /**
     * Kotlin evaluates the default argument on each call, so callers that pass nothing get a new
     * FrameBitmap every time. Alpha is fixed at 1, and only the color follows a property,
     * focusColor.
     */
    protected fun createFocusedSkin(body: DisplayObject = FrameBitmap(roundRectFrame)): Skin {
        val focusedSkin = Skin(body)
        focusedSkin.name = "skin"
        focusedSkin.setAlphaValue(1f)
        focusedSkin.setColorProperty("focusColor")
        focusedSkin.scale = 1f
        return focusedSkin
    }

    /**
     * On tablets a left-edge tile gets a frame rounded on its left, top and bottom, and a
     * right-edge tile the mirror. Left is tested first, so a tile flagged as both edges is treated
     * as left. All other tiles, and every tile off tablets, get a flat rect image. The property
     * wiring is inverted compared with the other skins: normal alpha and color read the
     * darkBackground properties and dark ones read the background properties.
     */
    protected fun createTileSkin(tile: LocationListItem): DisplayObject {
        var tileSkin: Skin? = null
        if (AppInfo.isTablet) {
            if (tile.isLeftEdge) {
                val frameBitmap = FrameBitmap(roundRectFrame)
                frameBitmap.roundLeft()
                frameBitmap.roundTop()
                frameBitmap.roundBottom()
                tileSkin = Skin(frameBitmap)
            } else if (tile.isRightEdge) {
                val frameBitmap = FrameBitmap(roundRectFrame)
                frameBitmap.roundRight()
                frameBitmap.roundTop()
                frameBitmap.roundBottom()
                tileSkin = Skin(frameBitmap)
            }
        }
        if (tileSkin == null) {
            tileSkin = Skin(Image(rectTexture))
        }
        tileSkin.name = "skin"
        tileSkin.setAlphaProperty("darkBackgroundAlpha")
        tileSkin.setColorProperty("darkBackgroundColor")
        tileSkin.setDarkAlphaProperty("backgroundAlpha")
        tileSkin.setDarkColorProperty("backgroundColor")
        return tileSkin
    }

    /**
     * Base setup shared by most button inits, which call it first and then override parts of it.
     * Padding is 4 on top and left and 8 on right and bottom, minimum size is 44, and the text
     * style is the dark one, all in scaled units.
     */
    protected fun applyButtonDefaults(button: SkinnedButton) {
        button.setPaddingLeft(4 * scale)
        button.setPaddingTop(4 * scale)
        button.setPaddingRight(8 * scale)
        button.setPaddingBottom(8 * scale)
        button.setIconPadding(6 * scale)
        button.minWidth = 44 * scale
        button.minHeight = 44 * scale
        button.setTextStyle(darkTextStyle)
        button.setAlphaProperty("alpha")
        button.setColorProperty("color")
        button.setIconPadding(0f)
        // The hit square is floor(36*scale), widened to floor(54*scale) only on large screens;
        // unlike layoutSelected, tablets alone do not qualify.
        var hitSide = floor(36 * scale)
        if (AppInfo.isLargeScreen()) {
            hitSide = floor(54 * scale)
        }
        button.setHitWidth(hitSide)
        button.setHitHeight(hitSide)
    }

    /**
     * Read live from the UI manager, so inits use the scale current when a control is skinned,
     * while the frames and strip frames keep the scale from construction time.
     */
    protected val scale: Float
        get() = uiManager.scale

    /**
     * Same device order as largeSize: tablet 26, other non-phone 24, phone 16, each multiplied by
     * scale before Dimens.round.
     */
    private val amPmSize: Int
        get() {
            if (AppInfo.isTablet) return Dimens.round(26*scale)
            else if (!AppInfo.isPhone) return Dimens.round(24*scale)
            return Dimens.round(16*scale)
        }

    /**
     * Skins a SkinnedButton with layoutSelected plus a textureless plain background.
     */
    protected open inner class PlainBackgroundInit : ControlInit() {
        public override fun initialize(control: Control) {
            val button = control as SkinnedButton
            layoutSelected(button)
            button.setSkin(createPlainBackgroundSkin())
        }
    }

    protected open inner class RsButtonInit() : ControlInit() {
        public override fun initialize(control: Control) {
            val button = control as SkinnedButton
            applyButtonDefaults(button)
            button.setSkin(createBackgroundSkin())
        }
    }

    /**
     * Same as PlainBackgroundInit, except the background skin's alpha value is set to 0.
     */
    protected open inner class RoundButtonInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val button = control as SkinnedButton
            layoutSelected(button)
            val skin = createPlainBackgroundSkin()
            skin.setAlphaValue(0f)
            button.setSkin(skin)
        }
    }

    /**
     * Casts to UiPanel rather than SkinnedButton, so this style applies no button defaults and no
     * focus skin.
     */
    private inner class HeaderLocationButtonInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val button = control as UiPanel
            val skin = createTransparentRectSkin()
            button.setSkin(skin)
        }
    }

    /**
     * Base button defaults, then a rect skin with alpha value 0 and a focus skin on a new
     * rounded-rect frame.
     */
    private inner class TransparentButtonInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val button = control as SkinnedButton
            applyButtonDefaults(button)
            button.setSkin(createTransparentRectSkin())
            button.setFocusSkin(createFocusedSkin())
        }
    }

    /**
     * Casts to SkinnedLabel but reuses applyButtonDefaults, then replaces its dark text style with
     * the light one.
     */
    private inner class NuMonitorInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val button = control as SkinnedLabel
            applyButtonDefaults(button)
            button.setSkin(createBackgroundSkin())
            button.setTextStyle(lightTextStyle)
        }
    }

    /**
     * Takes its icons from GlApp.instance().atlas instead of the builder's `stage` getter.
     * requireTexture is used for both icons, one for the off state and one for the on state.
     */
    private inner class RefreshSwitchInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val refreshSwitch = control as RefreshSwitch
            val atlas = GlApp.instance().atlas
            refreshSwitch.setIconOff(Image(atlas.requireTexture("ic_circle_container_24dp")))
            refreshSwitch.setIconOn(Image(atlas.requireTexture("ic_refresh_white_24dp")))
        }

    }

    /**
     * Sets its own alpha and color properties and skins without applyButtonDefaults, so no
     * padding, minimum size or hit area is set here. The body is named so it can be told apart
     * from other frame bitmaps.
     */
    private inner class LocationButtonInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val button = control as LocationButtonControl
            button.setAlphaProperty("alpha")
            button.setColorProperty("color")
            val body = FrameBitmap(roundRectFrame)
            body.name = "locationButtonBody"
            val frame = Skin(body)
            frame.name = "skin"
            frame.setAlphaProperty("backgroundAlpha")
            frame.setColorProperty("backgroundColor")
            frame.setDarkAlphaProperty("darkBackgroundAlpha")
            frame.setDarkColorProperty("darkBackgroundColor")
            button.setSkin(frame)
            button.setFocusSkin(createFocusedSkin())
        }
    }

    private inner class TopBarInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val topBar = control as TopBarControl
            topBar.setSkin(createDarkRectSkin())
        }
    }

    /**
     * Starts from the button defaults, then raises minimum height to 60 and doubles the paddings
     * to 8, 8, 16 and 16 scaled units. Null alpha and color properties are passed, and the skin
     * has a fixed alpha of 0.8, one literal used for both color and dark color, and scale 0.6.
     */
    private inner class GameButtonInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val button = control as SkinnedButton
            applyButtonDefaults(button)
            button.minHeight = 60 * scale
            button.setPaddingLeft(8 * scale)
            button.setPaddingTop(8 * scale)
            button.setPaddingRight(16 * scale)
            button.setPaddingBottom(16 * scale)
            button.setAlphaProperty(null)
            button.setColorProperty(null)
            val label = TextFieldFactory.createDefaultTextField(darkTextStyle)
            label.multColor = 16777215
            label.alpha = 1f
            button.setLabel(label)
            val skin = Skin(FrameBitmap(roundRectFrame))
            skin.name = "skin"
            skin.setAlphaValue(0.8f)
            skin.color = 1130351
            skin.setDarkColor(1130351)
            skin.scale = 0.6f
            button.setSkin(skin)
        }
    }

    /**
     * Builds two separate StripBitmaps from the shared liveButtonFrame, one for the up skin and
     * one for the focus skin, because each skin needs its own body. In right-to-left locales each
     * body is flipped with scaleX -1 and the button is also marked mirrored.
     */
    private inner class LiveButtonInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val button = control as SkinnedButton
            button.isLiveButton = true
            val atlas = GlApp.instance().atlas
            val body = StripBitmap(liveButtonFrame)
            body.name = "liveButtonBody"
            if (Localizer.rtl) {
                body.scaleX = -1f
            }
            val skin = Skin(body)
            skin.name = "skin"
            skin.setAlphaProperty("backgroundAlpha")
            skin.setColorProperty("backgroundColor")
            skin.setDarkAlphaProperty("darkBackgroundAlpha")
            skin.setDarkColorProperty("darkBackgroundColor")
            button.setAlphaProperty("alpha")
            button.setColorProperty("color")
            skin.name = "liveButton upSkin"
            button.setSkin(skin)
            var body2 = StripBitmap(liveButtonFrame)
            if (Localizer.rtl) {
                body2.scaleX = -1f
            }
            body2.name = "liveButtonBody"
            var skin2 = Skin(body2)
            skin2.name = "skin"
            skin2.setAlphaValue(1f)
            skin2.setColorProperty("focusColor")
            skin2.scale = 1f
            button.setFocusSkin(skin2)
            button.setSelectable(true)
            // toInt() truncates toward zero. At scale 1.5 the icon padding is 9, the hit width
            // 105, and the hit height 52 (52.5 truncated).
            button.setIconPadding((6 * scale).toInt().toFloat())
            var textStyle: TextStyle
            // Phones get zero padding, icon offsets of 12 and 8 scaled units and the light text
            // style. Other devices get truncated padding of 10 and offsets of 20, with the dark
            // style.
            if (AppInfo.isPhone) {
                button.setPaddingLeft(0f * scale)
                button.setPaddingTop(0f * scale)
                button.setIconOffsetX(12 * scale)
                button.setIconOffsetY(8 * scale)
                textStyle = lightTextStyle
            } else {
                button.setPaddingLeft((10 * scale).toInt().toFloat())
                button.setPaddingTop((10 * scale).toInt().toFloat())
                button.setIconOffsetX(20 * scale)
                button.setIconOffsetY(20 * scale)
                textStyle = darkTextStyle
            }
            button.setLabel(TextFieldFactory.createDefaultTextField(textStyle))
            button.setHitWidth((70 * scale).toInt().toFloat())
            button.setHitHeight((35 * scale).toInt().toFloat())
            // Minimum height (75) exceeds the hit height (35) set just above, so the drawn area is
            // taller than the tap target.
            button.minWidth = 30 * scale
            button.minHeight = 75 * scale
            button.setIcon(Image(atlas.findTexture("live-rewind")))
            button.setMirrored(Localizer.rtl)
            button.setIconColor(16777215)
            button.setIconAlpha(0)
        }
    }

    /**
     * The builder's scale is copied into a local that shadows the name inside this inner class.
     * Padding becomes 4 on every side, replacing the defaults' 8 on right and bottom. The 53-unit
     * hit square is not floored, unlike the defaults.
     */
    private inner class TvButtonInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val button = control as SkinnedButton
            applyButtonDefaults(button)
            val scale = this@ThemeSkinBuilder.scale
            val padding = 4 * scale
            button.setPaddingLeft(padding)
            button.setPaddingTop(padding)
            button.setPaddingRight(padding)
            button.setPaddingBottom(padding)
            button.setHitWidth(53 * scale)
            button.setHitHeight(53 * scale)
            button.setTextStyle(darkTextStyle)
            button.setSkin(createFrameBackgroundSkin())
            button.setFocusSkin(createFocusedSkin())
            button.setSelectable(true)
        }
    }

    /**
     * Button defaults, then a frame skin with fixed alpha 1, a literal color and scale 0.8, with
     * the button's own alpha and color properties cleared to null.
     */
    private inner class ActionButtonInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val button = control as SkinnedButton
            applyButtonDefaults(button)
            button.setAlphaProperty(null)
            button.setColorProperty(null)
            val skin = Skin(FrameBitmap(roundRectFrame))
            skin.name = "skin"
            skin.setAlphaValue(1f)
            skin.color = 414096
            skin.scale = 0.8f
            button.setSkin(skin)
        }
    }

    /**
     * Skips applyButtonDefaults, so padding, minimum size and hit area come only from whatever the
     * control already has. The skin and icon bodies come from requireBitmap on the app atlas.
     */
    private inner class CloseButtonInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val button = control as SkinnedButton
            val atlas = GlApp.instance().atlas
            val skin = Skin(atlas.requireBitmap("small-circle"))
            skin.setAlphaProperty("backgroundAlpha")
            skin.setColorProperty("backgroundColor")
            button.setSkin(skin)
            button.setAlphaProperty("alpha")
            button.setColorProperty("color")
            button.setIcon(atlas.requireBitmap("small-close-icon"))
        }
    }

    /**
     * After the defaults, the text becomes light, bottom padding is set to 8 scaled units, and the
     * skin has fixed alpha 0.8, a literal color and scale 1. Interaction is turned off, so the
     * label does not respond to input.
     */
    private inner class MessageLabelInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val button = control as SkinnedButton
            applyButtonDefaults(button)
            button.setTextStyle(lightTextStyle)
            button.setBottomPadding(8 * scale)
            button.setAlphaProperty(null)
            button.setColorProperty(null)
            val skin = Skin(FrameBitmap(roundRectFrame))
            skin.name = "skin"
            skin.setAlphaValue(0.8f)
            skin.color = 4016727
            skin.scale = 1f
            button.setSkin(skin)
            button.isInteractive = false
        }
    }

    private inner class ControlColorInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val controlColor = control as ColorPanel
            controlColor.setTextStyle(lightTextStyle)
        }
    }

    private inner class LandscapeActionsInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val landscapeActions = control as LandscapeActions
            landscapeActions.setSkin(createFrameBackgroundSkin())
        }
    }

    protected inner class LandscapePanelInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val panel = control as LandscapePanel
            panel.setSkin(createFrameBackgroundSkin())
        }
    }

    /**
     * On tablets the today background is a frame rounded left and right; elsewhere it is a flat
     * rect image. Only background alpha and color properties are wired, with no dark variants.
     */
    private inner class TimeBarInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val timeBar = control as TimeBar
            val backgroundBitmap: DisplayObject
            if (AppInfo.isTablet) {
                val body = FrameBitmap(roundRectFrame)
                backgroundBitmap = body
                body.roundRight()
                body.roundLeft()
            } else {
                backgroundBitmap = Image(rectTexture)
            }
            val backgroundSkin = Skin(backgroundBitmap)
            backgroundSkin.name = "skin"
            backgroundSkin.setAlphaProperty("backgroundAlpha")
            backgroundSkin.setColorProperty("backgroundColor")
            timeBar.setTodaySkin(backgroundSkin)

            // Phone values are set first and replaced on other devices. At scale 1.5 a phone gets
            // height 96 and margin floor(37.5)=37, while others get floor(127.5)=127 and 60. The
            // gap is floor(4*scale) in both branches.
            var timeBarHeight = floor(64 * scale)
            timeBar.setMarginX(floor(25 * scale))
            timeBar.setGap(floor(scale * 4))
            if (!AppInfo.isPhone) {
                timeBarHeight = floor(85 * scale)
                timeBar.setMarginX(floor(40 * scale))
                timeBar.setGap(floor(4 * scale))
            }
            timeBar.height = timeBarHeight
            val stripBitmap = StripBitmap(timeStripeFrame)
            stripBitmap.name = "timeStripe"
            // Adds a new stripe bitmap to the ruler's children on each call.
            timeBar.getRuler().addChild(stripBitmap)
            val rulerHeight: Float =
                if (AppInfo.isPhone) 15 * scale else 20 * scale
            timeBar.getRuler().height = rulerHeight
            // All four cursor images reuse textures loaded in the constructor. requestRedraw is
            // called only after all four are replaced.
            val cursor = timeBar.getThumb()
            cursor.body = Image(cursorTexture)
            cursor.shadow = Image(cursorShadowTexture)
            cursor.dot = Image(cursorDotTexture)
            cursor.glow = Image(cursorGlowTexture)
            cursor.requestRedraw()
            val todayLabel = timeBar.getHourBar()
            todayLabel.setTextStyle(darkTextStyle)
            // Phones get 21.5 scaled units, others 24; at scale 2 that is 43 against 48.
            val todayLabelHeight =
                if (AppInfo.isPhone) 21.5f * scale else 24 * scale
            todayLabel.height = todayLabelHeight
            timeBar.getRuler().setTextStyle(timeTextStyle)
        }
    }

    /**
     * Produces the same skin as createBackgroundSkin, built inline.
     */
    private inner class InspectorFolderInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val folder = control as InspectorFolder
            val skin = Skin(FrameBitmap(roundRectFrame))
            skin.name = "skin"
            skin.setAlphaProperty("backgroundAlpha")
            skin.setColorProperty("backgroundColor")
            skin.setDarkAlphaProperty("darkBackgroundAlpha")
            skin.setDarkColorProperty("darkBackgroundColor")
            folder.setSkin(skin)
        }
    }

    /**
     * Styles only: light title and subtitle, muted detail, accent footer, and a background color
     * literal. The "background" extension below repeats these and adds a frame skin.
     */
    private inner class PhoneInspectorInit() : ControlInit() {

        override public fun initialize(control: Control) {
            val phoneInspector = control as Inspector
            phoneInspector.setTitleStyle(lightTextStyle)
            phoneInspector.setSubtitleStyle(lightTextStyle)
            phoneInspector.setDetailStyle(mutedTextStyle)
            phoneInspector.setFooterStyle(accentTextStyle)
            phoneInspector.setBackgroundColor(0xffffff)
        }
    }

    private inner class PhoneInspectorBackgroundInit() : ControlInit() {

        override public fun initialize(control: Control) {
            val phoneInspector = control as Inspector
            phoneInspector.setTitleStyle(lightTextStyle)
            phoneInspector.setSubtitleStyle(lightTextStyle)
            phoneInspector.setDetailStyle(mutedTextStyle)
            phoneInspector.setFooterStyle(accentTextStyle)
            phoneInspector.setBackgroundColor(0xffffff)
            // The background skin wires only background alpha and color, with no dark variants.
            val bitmap = FrameBitmap(roundRectFrame)
            val skin = Skin(bitmap)
            skin.setAlphaProperty("backgroundAlpha")
            skin.setColorProperty("backgroundColor")
            skin.name = "skin"
            phoneInspector.background = skin
        }
    }

    /**
     * Title uses the dark style here, whereas PhoneInspectorInit uses light. No footer style or
     * background color is set.
     */
    private inner class ClassicInspectorInit() : ControlInit() {

        override public fun initialize(control: Control) {
            val classicInspector = control as ClassicInspector
            classicInspector.setTitleStyle(darkTextStyle)
            classicInspector.setSubtitleStyle(lightTextStyle)
            classicInspector.setDetailStyle(mutedTextStyle)
        }
    }

    private inner class ClassicInspectorBackgroundInit() : ControlInit() {

        override public fun initialize(control: Control) {
            val classicInspector = control as ClassicInspector
            classicInspector.setTitleStyle(darkTextStyle)
            classicInspector.setSubtitleStyle(lightTextStyle)
            classicInspector.setDetailStyle(mutedTextStyle)
            val bitmap = FrameBitmap(roundRectFrame)
            val skin = Skin(bitmap)
            skin.setAlphaProperty("backgroundAlpha")
            skin.setColorProperty("backgroundColor")
            skin.name = "skin"
            classicInspector.background = skin
        }
    }

    /**
     * Sets one texture for the selected crumb and one for the rest, both required from the app
     * atlas.
     */
    private inner class CrumbBarInit() : ControlInit() {
        override fun initialize(control: Control) {
            val crumbBar = control as CrumbBar
            val atlas = GlApp.instance().atlas
            crumbBar.setSelectedTexture(atlas.requireTexture("android-crumb-selected"))
            crumbBar.setTexture(atlas.requireTexture("android-crumb"))
        }
    }

    /**
     * The label is set to null. Top and left margins of 4 scaled units are applied only off
     * phones, so on phones the margins stay as the control already has them.
     */
    private inner class TimeIndicatorInit() : ControlInit() {
        override fun initialize(control: Control) {
            val timeIndicator = control as TimeIndicator
            timeIndicator.setSkin(createFrameBackgroundSkin())
            timeIndicator.setLabel(null)
            if (!AppInfo.isPhone) {
                timeIndicator.setMarginTop(scale * 4)
                timeIndicator.setMarginLeft(scale * 4)
            }
        }
    }

    /**
     * Fixed color literal with alpha 0.55, with no scaling or device checks.
     */
    private inner class ForecastPanelInit() : ControlInit() {
        override fun initialize(control: Control) {
            val forecastPanel = control as ForecastPanel
            forecastPanel.color = 8224125
            forecastPanel.setColorAlpha(0.55f)
        }
    }

    /**
     * The day tile gets three layers: a tile skin from createTileSkin, a StateSkin pairing a front
     * tab with an inverted back tab, and, when focus frames are enabled, a matching focused
     * StateSkin. The front reads background properties for both normal and dark, and the back
     * reads darkBackground properties for both.
     */
    private inner class DayTileInit() : ControlInit() {
        override fun initialize(control: Control) {
            val dayTile = control as LocationListItem
            dayTile.setTileSkin(createTileSkin(dayTile))
            val up = Skin(FrameBitmap(roundTabFrame))
            up.name = "front"
            up.setAlphaProperty("backgroundAlpha")
            up.setColorProperty("backgroundColor")
            up.setDarkAlphaProperty("backgroundAlpha")
            up.setDarkColorProperty("backgroundColor")
            val backBody = FrameBitmap(roundTabInvertedFrame)
            // Same edge rule as createTileSkin: only tablets, with left tested before right.
            // Middle tiles keep the plain inverted frame.
            if (AppInfo.isTablet) {
                if (dayTile.isLeftEdge) {
                    backBody.applyLeftEdge();
                } else if (dayTile.isRightEdge) {
                    backBody.applyRightEdge();
                }
            }
            val back = Skin(backBody)
            back.name = "back"
            back.setAlphaProperty("darkBackgroundAlpha")
            back.setColorProperty("darkBackgroundColor")
            back.setDarkAlphaProperty("darkBackgroundAlpha")
            back.setDarkColorProperty("darkBackgroundColor")
            val skin = StateSkin(up, back)
            skin.name = "skin"
            dayTile.setSkin(skin)
            // When Analytics.noFocusFrames is true, neither the focused skin nor the text color
            // below is set.
            if (!Analytics.noFocusFrames) {
                val focusSkin = Skin(FrameBitmap(roundTabFrame))
                focusSkin.name = "frontFocusedSkin"
                focusSkin.setAlphaValue(1f)
                focusSkin.setColorProperty("focusColor")
                focusSkin.scale = 1f
                // Built as its own FrameBitmap rather than reusing backBody, with the same tablet
                // edge handling, so the normal and focused back tabs are separate objects.
                val backFocusBody = FrameBitmap(roundTabInvertedFrame)
                if (AppInfo.isTablet) {
                    if (dayTile.isLeftEdge) {
                        backFocusBody.applyLeftEdge();
                    } else if (dayTile.isRightEdge) {
                        backFocusBody.applyRightEdge();
                    }
                }
                val backFocusSkin = Skin(backFocusBody)
                backFocusSkin.name = "backFocusedSkin"
                backFocusSkin.setAlphaProperty("darkBackgroundAlpha")
                backFocusSkin.setColorProperty("darkBackgroundColor")
                val focusSkin2 = StateSkin(focusSkin, backFocusSkin)
                focusSkin2.name = "skin"
                dayTile.setFocusedSkin(focusSkin2)
                dayTile.textColor = 16777215
            }
            dayTile.setDateStyle(lightTextStyle)
            dayTile.setTempStyle(darkTextStyle)
        }
    }

    private inner class DayTileSeparatorInit() : ControlInit() {
        override fun initialize(control: Control) {
            createDarkRectSkin()
            // Always fails once the skin has been built.
            throw NullPointerException()
        }
    }

    /**
     * Despite its name, this init handles the "WeatherStatePanel" style and casts to
     * WeatherIconPanel, giving it the shared frame background.
     */
    private inner class CopyrightBarInit() : ControlInit() {
        override fun initialize(control: Control) {
            val weatherIconPanel = control as WeatherIconPanel
            weatherIconPanel.setSkin(createFrameBackgroundSkin())
        }
    }

    /**
     * The top inset is 0 * scale, which is 0 at any scale. The background is the dark rect skin,
     * and text uses the dark style.
     */
    private inner class HeaderInit() : ControlInit() {
        override fun initialize(control: Control) {
            val header = control as HeaderView
            header.setTopInset(0 * scale)
            header.setBackgroundSkin(createDarkRectSkin())
            header.setTextStyle(darkTextStyle)
        }
    }

    /**
     * The pointer's pivotX is half its width, so it centers horizontally on its position. It is
     * paired with a new rounded-rect frame for the body. The border color is read from the UI
     * manager's highlightColor when the tooltip is initialized.
     */
    private inner class TooltipInit() : ControlInit() {

        override public fun initialize(control: Control) {
            val tooltip = control as Tooltip
            val atlas = GlApp.instance().atlas
            val pointerTexture = atlas.findTexture("tooltip-pointer")
            val pointer = Image(pointerTexture)
            pointer.pivotX = pointer.width / 2
            tooltip.setPointer(TooltipPointer(pointer, FrameBitmap(roundRectFrame)))
            val borderColor = uiManager.getColor("highlightColor")
            tooltip.setTextStyle(lightTextStyle)
            tooltip.setBorderColor(borderColor)
        }
    }

    /**
     * Gives any UiPanel registered as RsSkinnedContainer the shared frame background skin, with no
     * device-specific settings.
     */
    private inner class SkinnedContainerInit() : ControlInit() {
        override public fun initialize(control: Control) {
            val appBackgroundPanel = control as UiPanel
            appBackgroundPanel.setSkin(createFrameBackgroundSkin())
        }
    }

}
