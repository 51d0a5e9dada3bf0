/*
 * Draws a lightning image in the sky for each running thunderbolt, fed by the landscape's thunder
 * event bus. A preload request starts one atlas load. After that load succeeds, each bolt start
 * makes a sprite from the next texture in a cycle, places it by the bolt's slot and keys it by the
 * bolt's unique name until the matching bolt finish removes it. Every new sprite triggers a
 * rescale of all live sprites.
 */
package lightening

import app.util.Logger
import random.RandomSource
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.AtlasLoadTask
import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.Image
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import sky.Sky
import sky.SkyPart
import util.StringUtil
import thunderbolt.ThunderboltEvent

class LighteningBox(sky: Sky) : SkyPart(sky) {

    /**
     * Set only by the load-finished callback after an error-free load; hasAtlas tells callers
     * whether it is set yet.
     */
    private lateinit var atlas: AtlasRegions

    /**
     * Non-null once a load has been requested and kept afterwards, so the atlas is never loaded
     * twice.
     */
    private var textureLoader: AtlasLoadTask? = null

    private val boltToLightening = HashMap<String, LighteningSprite>()
    /**
     * Position in the texture cycle used on bolt start, always between 1 and 6.
     */
    private var lighteningIndex = 1

    fun createLightening(i: Int): LighteningSprite {
        val region = atlas.findTexture("lightening_" + StringUtil.formatInt(i))
        val body = Image(region)
        return LighteningSprite(body)
    }

    fun hasAtlas(): Boolean {
        if (this::atlas.isInitialized) return true
        return false
    }

    override fun setListening(b: Boolean) {
        val eventBus = getLandscape().context.thunder
        if (b) {
            eventBus.onPreloadRequest.add(preloadListener)
            eventBus.onBoltStart.add(boltStartListener)
            eventBus.onBoltFinish.add(boltFinishListener)
            eventBus.onBoltStateChange.add(boltStateListener)

            for (key in boltToLightening.keys) {
                val v = checkNotNull(boltToLightening[key])
                val parent = v.parent
                if (parent != null) {
                    this.removeChild(v)
                }
            }
        } else {
            eventBus.onPreloadRequest.remove(preloadListener)
            eventBus.onBoltStart.remove(boltStartListener)
            eventBus.onBoltFinish.remove(boltFinishListener)
            eventBus.onBoltStateChange.remove(boltStateListener)
        }
    }

    fun loadTexture(): AtlasLoadTask {
        var tl = this.textureLoader
        if (tl != null) return tl

        val pixiEngine = sky.getRenderer()
        tl = AtlasLoadTask(pixiEngine, "landscape/sky/lightening", 2)
        this.textureLoader = tl
        tl.onFinishCallback = this.textureLoadedListener
        tl.start()
        return tl
    }

    override fun updateScales() {
        for (key in boltToLightening.keys) {
            val lightening = checkNotNull(boltToLightening[key])
            // Fits the sprite to 105% of the box height; for example, a box height of 500 and a
            // body height of 250 give (500 + 25) / 250 = 2.1. With probability 0.4 the scale is
            // then reduced by a random amount below 0.5.
            var scale = ((this.height + this.height * 0.05f) / lightening.body.height)
            val rand = RandomSource.Companion.nextFloat()
            if (rand < 0.4f) {
                scale -= RandomSource.Companion.nextFloat() / 2
            }

            lightening.scaleX = scale
            lightening.scaleY = scale
            lightening.y = -lightening.body.height * 0.1f
        }
    }

    private val boltStartListener = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            if (textureLoader == null) return
            val e = event as ThunderboltEvent
            val bolt = e.bolt
            val tl = checkNotNull(textureLoader)
            // Bolts that arrive while the atlas is still loading, or after a failed load, get no
            // sprite.
            if (tl.isRunning) return
            if (tl.error != null) {
                return
            }

            // Uses the texture one past the index and then advances it with wrap-around. Index 1
            // picks texture 2, and index 6 picks texture 7 and resets the index to 1, so textures
            // 2 to 7 repeat.
            val textureRegion = atlas.findTexture("lightening_" + StringUtil.formatInt(lighteningIndex + 1))
            val body = Image(textureRegion)
            lighteningIndex++
            if (lighteningIndex == 7) lighteningIndex = 1

            val lightening = LighteningSprite(body)

            // A duplicate name is only logged, and the new sprite still replaces the map entry.
            if (boltToLightening.get(bolt.uniqueName) != null) {
                Logger.log("LighteningBox.onBoltFlashStart(), boltToLightening map item is already reserved")
            }

            boltToLightening.put(bolt.uniqueName, lightening)

            addChild(lightening)
            // Centres the image at (slot + 1) half widths; for example, a width of 800 and slot 0
            // put its centre at 400.
            lightening.x = (bolt.slot + 1) * width / 2 - body.width / 2

            updateScales()
        }
    }

    private val boltFinishListener = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            if (textureLoader == null) return
            val e = event as ThunderboltEvent
            val bolt = e.bolt
            val lightening = boltToLightening.get(bolt.uniqueName)
            if (lightening == null) {
                return
            }

            if (lightening.parent != null) {
                removeChild(lightening)
            } else {
                Logger.log("LighteningBox.onBoltFinish(), lightening parent not found, uin=" + bolt.uniqueName)
            }

            boltToLightening.remove(bolt.uniqueName)
        }
    }

    private val boltStateListener = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            val tl = textureLoader
        }
    }

    private val textureLoadedListener = object : Task.Callback {
        override fun onFinish(e: TaskEvent) {
            // On failure the atlas stays unset and the error stays on the task, so later bolt
            // starts draw nothing.
            val tl = checkNotNull(textureLoader)
            if (tl.error == null) {
                atlas = tl.getAtlas()
            } else {
                Logger.log("LighteningBox texture load error...\n" + tl.error)
            }
        }
    }

    private val preloadListener = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            if (textureLoader != null) return
            loadTexture()
        }
    }

    companion object {
    }
}
