/*
 * Lets the user soften the edge of a photo landscape's sky mask with a single slider and rebuilds
 * the mask in a background task as the value changes. doGlStart creates a PhotoMasker for the
 * default view, hides the screen content, wires the slider callbacks and adds a button row to the
 * host container. doGlFinish undoes those steps in turn. Each slider change writes the blur
 * settings into the manifest on the main thread pool and either starts a PhotoMaskerTask or, if
 * one is already running, sets a pending flag so that one more run follows.
 */
package yo.lib.mp.window.edit

import c8.AppInfo
import control.RsSlider
import f8.HorizontalLayout
import i18n.Localizer
import photo.PhotoLandscapeView
import photo.PhotoMasker
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.ui.LayoutContainer
import rs.lib.mp.ui.SliderContainer
import landscape.Landscape
import app.util.Logger
import app.util.formatDouble
import app.util.getDefaultSink
import app.util.getMainThreadPool
import p7.AlphaSkin
import widget.SkinButton
import yo.lib.mp.model.landscape.LandscapeInfoCollection

class SkyEdgePage : GlPage(Localizer.get("Sky edge")) {
    /**
     * Built lazily on first access, so the slider and its skin exist only once the page is first
     * started or laid out.
     */
    private val sliderContainer: SliderContainer by lazy {
        val container = SliderContainer(RsSlider())
        container.init()
        container.name = "skyEdgeContainer"
        val skin = (container.getSkin() as AlphaSkin)
        skin.color = 0x27485d
        skin.alpha = 1f
        skin.setUpTexture(null)
        skin.setDownTexture(null)
        container
    }
    private val horizonButton: SkinButton by lazy {
        val button = createSecondaryButton()
        button.label.text = Localizer.get("Horizon Level")
        button.onClick.add {
            Logger.info("Horizon page")
            // The page push is posted, so it runs after the click handler returns rather than
            // inside it.
            getMainThreadPool().post { host.pushPage(host.horizonPage) }
        }
        button
    }
    private val eraseSkyManuallyButton: SkinButton by lazy {
        val button = createSecondaryButton()
        button.label.text = Localizer.get("Erase the sky")
        button.onClick.add {
            // The native UI and landscape id are read at click time and captured by the posted
            // lambda; once erasing completes, the landscape info is flagged for reload.
            val nativeUi = host.win.nativeUi
            val landscapeId = host.requireLandscapeId()
            getMainThreadPool().post {
                nativeUi.eraseSky(landscapeId) { LandscapeInfoCollection.get(landscapeId).reloadPending = true }
            }
        }
        button
    }
    /**
     * Set when the slider changes while a mask task runs. The task's finish callback reads it to
     * start one more run with the latest settings.
     */
    private var isPhotoUpdatePending = false
    private var photoMaskerTask: PhotoMaskerTask? = null

    /**
     * Holds a masker only between doGlStart and doGlFinish; the getter below throws when it is
     * null.
     */
    private var _photoMasker: PhotoMasker? = null
    private val photoMasker: PhotoMasker
        get() = checkNotNull(_photoMasker)

    private fun createSecondaryButton(): SkinButton {
        val b = SkinButton()
        b.name = "action-button"
        b.init()
        val skin = (b.getSkin() as AlphaSkin)
        skin.setFillColor(0x509265)

        b.setTextStyle(screen.requireStage().getUiManager().getTextStyles().getTitleStyle())
        return b
    }

    private val slider: RsSlider
        get() = sliderContainer.child as RsSlider

    /**
     * Press and release both request a save and refresh toolbar visibility.
     */
    internal fun onSliderPress(s: RsSlider) {
        getMainThreadPool().post { host.requestSave() }
        reflectPress()
    }
    internal fun onSliderRelease(s: RsSlider) {
        getMainThreadPool().post { host.requestSave() }
        reflectPress()
    }
    internal fun onSliderValueChange(s: RsSlider) {
        Logger.info("value=${slider.value}")
        reflectPhase(slider.value)
    }

    override fun doGlFinish() {
        // Cleared before cancelling, so a cancelled task's finish callback does not start a new
        // run after the masker has been dropped.
        isPhotoUpdatePending = false
        photoMaskerTask?.let {
            if (it.isRunning) it.cancel()
        }

        _photoMasker = null

        screen.content.isVisible = true

        this.slider.onValueChange.remove(::onSliderValueChange)
        this.slider.onPress.remove(::onSliderPress)
        this.slider.onRelease.remove(::onSliderRelease)
        screen.removeChild(sliderContainer)
        screen.contentHeight = 0

        // The button's parent is the horizontal layout added in doGlStart, so this removes the
        // whole row from the host container.
        horizonButton.parent?.parent?.removeChild(horizonButton.requireParent())

        // The erase button is added only in paid builds, so otherwise it has no parent.
        if (eraseSkyManuallyButton.parent != null) {
            eraseSkyManuallyButton.parent?.parent?.removeChild(eraseSkyManuallyButton.requireParent())
        }
    }

    private fun reflectPhase(f: Float) {
        // Works out to f itself, for example f = 0.5 gives radius 0.5. Scale falls from 0.2/0.9
        // (about 0.222) at f = 0 to 0.1/0.9 (about 0.111) at f = 1.
        val blurRadius = (1f + 24 * f - 1f) / 24
        val blurScale = (0.2f - 0.1f * f) / 0.9f

        Logger.info("blur, radius=$blurRadius, scale=$blurScale")

        val manifest = landscape.getInfo().defaultView.manifest
        val mainInfo = landscape.getInfo().mainInfo

        getMainThreadPool().post {
            manifest.modifySealed {
                manifest.maskBlurRadius = blurRadius
                manifest.maskBlurScale = blurScale
            }
            // The manifest is marked as changed in the delta before apply, so the change is sent
            // on.
            mainInfo.requestDelta().manifest = true
            mainInfo.apply()
        }
        val task = photoMaskerTask
        // At most one masker task runs at a time; later changes wait on the pending flag.
        if (task == null) {
            startPhotoUpdate()
        }
        else {
            isPhotoUpdatePending = true
        }
    }

    private fun reflectPress() {
        // Only state 1 counts as pressed; the toolbar is shown while the slider is held.
        val pressed = this.slider.state == 1

        screen.toolbar.isVisible = pressed
    }

    private fun startPhotoUpdate() {
        // Cleared first, so only changes that arrive during this run cause another one.
        isPhotoUpdatePending = false
        val task = PhotoMaskerTask(photoMasker, landscape)
        task.setOnFinishCallbackFun {
            photoMaskerTask = null
            if (isPhotoUpdatePending) {
                startPhotoUpdate()
            }
        }
        photoMaskerTask = task
        task.start()
    }

    override fun doGlStart() {
        super.doGlStart()

        // Throws at once if main info is missing, since slider changes write through it.
        if (!landscape.getInfo().isMainInfoAvailable) throw IllegalStateException("mainInfo missing")
        val defaultView = landscape.getInfo().defaultView
        _photoMasker = PhotoMasker(defaultView)

        screen.content.isVisible = false

        this.slider.setFormatter(object : RsSlider.Formatter() {
            override fun format(f: Float): String {
                return formatDouble(f.toDouble(), "%.2f")
            }
        })
        slider.setTrackLength(screen.width / 2)
        // The radius equals the slider fraction, so it seeds the slider directly within 0..1.
        slider.value = landscape.getInfo().defaultView.manifest.maskBlurRadius
        this.slider.minValue = 0f
        this.slider.maxValue = 1f
        this.slider.title = Localizer.get("Sky edge")
        slider.isShowValue = false

        this.slider.onValueChange.add(::onSliderValueChange)
        this.slider.onPress.add(::onSliderPress)
        this.slider.onRelease.add(::onSliderRelease)

        val layout = LayoutContainer(HorizontalLayout())
        host.hContainer.addChildAt(layout, 0)

        layout.addChild(horizonButton)

        if (AppInfo.AppVersion.isPaid()) {
            layout.addChild(eraseSkyManuallyButton)
        }

        screen.addChild(sliderContainer)

        // Padding of 16 dp on each side; contentHeight then takes the slider's height, which
        // update() has measured with this padding.
        val sp = screen.requireStage().getUiManager().getDpScale() * 16
        this.slider.paddingLeft = sp
        this.slider.paddingRight = sp
        this.slider.paddingTop = sp
        this.slider.paddingBottom = sp
        this.slider.update()
        screen.contentHeight = slider.height.toInt()
    }

    override fun doLayout() {
        // Layout requires the slider container to be on the stage; it is placed right below the
        // toolbar at full screen width.
        if (sliderContainer.stage == null) throw IllegalStateException("Required value was null.")
        sliderContainer.x = 0f
        sliderContainer.y = screen.toolbar.y + screen.toolbar.height
        sliderContainer.width = screen.width
    }

    private class PhotoMaskerTask(val photoMasker: PhotoMasker, val landscape: Landscape) : Task(getDefaultSink()) {

        override fun doRun() {
            photoMasker.prepare()
        }

        override fun doFinish(e: TaskEvent) {
            // A cancelled task disposes the masker. A task that did not succeed returns here; on
            // success the mask and sample size go into the photo atlas and the masker is disposed
            // afterwards.
            if (this.isCancelled) {
                photoMasker.dispose()
            }
            if (!isSuccess) return

            val view = landscape.view as PhotoLandscapeView
            val atlas = checkNotNull(view.getPhotoAtlas())
            atlas.setMaskTexture(photoMasker.mask)
            atlas.setSampleSize(photoMasker.sampleSize)
            Logger.info("SkyEdgePage, photo applied, sampleSize=${photoMasker.sampleSize}")
            photoMasker.dispose()
        }
    }

    companion object {
        const val MIN_BLUR_SCALE = 0.1f
    }
}
