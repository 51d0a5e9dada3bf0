package yo.wallpaper

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import audio.SoundPlayer
import context.LandscapeContext
import landscape.LandscapeClassLoadTask
import mainwindow.LandscapeHost
import mainwindow.LandscapeLoader
import mainwindow.WindowModel
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.thread.GlThreadController
import rs.lib.mp.thread.Threads
import yo.activity.MainActivity
import yo.app.R
import yo.host.YoHost
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId

/**
 * The live wallpaper: what the main window shows without its controls, the home's landscape with
 * its sky and weather, loaded and held as the window does and drawn by the window's renderer (the
 * plain stand-in).
 */
class Wallpaper : WallpaperService() {
    override fun onCreateEngine(): Engine = WallpaperEngine()

    /**
     * Waits for the host, then shows the home's landscape; paused while not visible, released on
     * destroy.
     */
    inner class WallpaperEngine : Engine() {
        private val threadController = GlThreadController(Threads.mainThread())

        val renderer = MpPixiRenderer(threadController)

        private val stage = Stage(renderer)

        private val landscapeLoader = LandscapeLoader()

        /**
         * Its landscape plays only while the wallpaper is visible.
         */
        val landscapeHost = LandscapeHost(stage).also { it.getLandscape().setPlay(false) }

        /**
         * The wallpaper plays no sounds: its landscape context gets no sound pool.
         */
        private val soundPlayer = SoundPlayer(this@Wallpaper, "sounds")

        private var model: WindowModel? = null

        private var landscapeContext: LandscapeContext? = null

        private var isSessionBegun = false

        private var isDestroyed = false

        private val frameHandler = Handler(Looper.getMainLooper())

        private val frameCallback: Runnable = object : Runnable {
            override fun run() {
                renderer.post { stage.frameUpdate() }
                frameHandler.postDelayed(this, FRAME_MILLIS)
            }
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            landscapeLoader.onLoaded.add { e ->
                val task = e.task as LandscapeClassLoadTask
                if (task.isLandscapeSet() && task.landscape.info != null && !task.landscape.isDisposed()) {
                    landscapeHost.getLandscape().setLandscape(task.landscape)
                }
            }
            if (WallpaperHost.isHostInitialized) {
                YoHost.getInstance().load { threadController.post { onHostReady() } }
            }
        }

        private fun onHostReady() {
            if (isDestroyed) return
            YoHost.getInstance().beginSession()
            isSessionBegun = true
            val model = WindowModel(YoModel.locationManager)
            this.model = model
            landscapeContext = LandscapeContext(soundPlayer, model.momentModel).also { it.stage = stage }
            model.location.select(LocationId.HOME)
            model.location.onChange.add { showHome() }
            showHome()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && model.location.locationManager.isGeoLocationOn &&
                checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                val intent = Intent(this@Wallpaper, MainActivity::class.java)
                intent.action = "yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION"
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }

        /**
         * The landscape context takes the home's place; the home's landscape is loaded when it is
         * not the one held. A home without a landscape of its own keeps the one held, or gets the
         * default landscape when none is held yet.
         */
        private fun showHome() {
            val context = landscapeContext ?: return
            val info = model?.location?.mainInfo ?: return
            context.setLocationInfo(info)
            val heldId = landscapeHost.getLandscape().getInfo()?.id
            val landscapeId = info.landscapeId ?: heldId ?: YoModel.landscapeManager.defaultLandscapeId
            if (landscapeId == heldId) return
            landscapeLoader.load(LandscapeClassLoadTask(context, landscapeId), false)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            renderer.post { renderer.setSize(width.toFloat(), height.toFloat()) }
            // the renderer is the plain stand-in and draws nothing: a plain sky shows where the
            // landscape goes
            val canvas = holder.lockCanvas() ?: return
            canvas.drawColor(getColor(R.color.plain_renderer_sky))
            holder.unlockCanvasAndPost(canvas)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            landscapeHost.getLandscape().setPlay(visible)
            frameHandler.removeCallbacks(frameCallback)
            if (visible) frameHandler.post(frameCallback)
        }

        override fun onDestroy() {
            isDestroyed = true
            frameHandler.removeCallbacks(frameCallback)
            landscapeLoader.dispose()
            landscapeHost.getLandscape().dispose()
            model?.dispose()
            soundPlayer.dispose()
            renderer.dispose()
            threadController.finish(true)
            if (isSessionBegun) YoHost.getInstance().endSession(false)
            super.onDestroy()
        }
    }

    private companion object {
        const val FRAME_MILLIS = 16L
    }
}
