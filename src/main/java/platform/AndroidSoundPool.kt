/*
 * Wraps one android SoundPool for all short sounds, shared by two paths. startSound plays a path
 * once it is loaded. Each Instance plays its own stream and keeps the stream id for later volume,
 * pause and resume calls. The shared load registers each path once and queues callbacks until the
 * pool's load-complete listener runs. The maps are guarded by this object's lock, and callbacks
 * always run outside it. LoadTask turns the asynchronous load into a blocking background task.
 */
package platform

import android.media.AudioAttributes
import app.task.BackgroundTask
import app.task.SoundInstance
import app.task.SoundManager
import app.task.SoundPool
import rs.lib.mp.RsError
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import android.media.SoundPool as MediaSoundPool

/**
 * Short sounds played with android.media.SoundPool. A sound's player task loads its file and
 * finishes when the load completes; a started sound plays once loaded.
 */
class AndroidSoundPool(manager: SoundManager) : SoundPool(manager) {
    /**
     * At most MAX_STREAMS sounds play at once.
     */
    private val pool: MediaSoundPool = MediaSoundPool.Builder()
        .setMaxStreams(MAX_STREAMS)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    /**
     * SoundPool's sample id of each loaded path, and the listeners waiting for a load.
     */
    private val sampleIds = HashMap<String, Int>()
    /**
     * loaded holds the sample ids whose load finished with status 0.
     */
    private val loaded = HashSet<Int>()
    /**
     * Callbacks are waiting for a sample whose load has not completed yet.
     */
    private val waiting = HashMap<Int, MutableList<(Boolean) -> Unit>>()

    init {
        // Status 0 means success. The waiting list is taken out under the lock and then called
        // outside it, so a callback can call load again without nesting the lock.
        pool.setOnLoadCompleteListener { _, sampleId, status ->
            val callbacks = synchronized(this) {
                if (status == 0) loaded.add(sampleId)
                waiting.remove(sampleId)
            }
            callbacks?.forEach { it(status == 0) }
        }
    }

    /**
     * Loads the path once; whenLoaded gets true once the sample can play, false when it failed.
     */
    private fun load(path: String, whenLoaded: (Boolean) -> Unit) {
        val ready = synchronized(this) {
            // The pool loads a path only the first time it is asked for it; later calls reuse its
            // sample id.
            val sampleId = sampleIds.getOrPut(path) { pool.load(path, 1) }
            if (sampleId in loaded) {
                true
            } else {
                waiting.getOrPut(sampleId) { ArrayList() }.add(whenLoaded)
                false
            }
        }
        // An already loaded sample answers at once, on the caller's thread.
        if (ready) whenLoaded(true)
    }

    private fun sampleId(path: String): Int? = synchronized(this) { sampleIds[path]?.takeIf { it in loaded } }

    /**
     * Left and right volume for a volume and a pan from -1 (left) to 1 (right), with the manager's
     * volume.
     */
    private fun stereo(volume: Float, pan: Float): Pair<Float, Float> {
        val v = volume * getManager().getVolume()
        // Example with v = 1: pan 0 gives (1, 1); pan -0.5 gives (1, 0.5); pan 1 gives (0, 1).
        return Pair(v * minOf(1f, 1f - pan), v * minOf(1f, 1f + pan))
    }

    override fun createSound(path: String): SoundInstance = Instance(path)

    override fun startSound(path: String, volume: Float, pan: Float, loops: Int) {
        if (isDisposed()) return
        load(path) { ok ->
            if (ok && !isDisposed()) {
                // The sample id is read again under the lock, because the callback only carries a
                // flag.
                val id = sampleId(path) ?: return@load
                val (left, right) = stereo(volume, pan)
                // The arguments after the volumes are priority 1, the given loop count and a
                // normal rate of 1.
                pool.play(id, left, right, 1, loops, 1f)
            }
        }
    }

    override fun onDispose() {
        pool.release()
    }

    override fun onPausedChanged(value: Boolean) {
        // autoPause and autoResume act on every stream of the pool at once.
        if (value) pool.autoPause() else pool.autoResume()
    }

    private inner class Instance(path: String) : SoundInstance(path) {
        private var muted = false

        override fun createPlayer(): BackgroundTask = LoadTask(this)

        override fun onStart() {
            load(getPath()) { ok ->
                if (!ok || isDisposed()) return@load
                val id = sampleId(getPath()) ?: return@load
                val (left, right) = volumes()
                // A loop count of -1 makes SoundPool repeat the stream until it is stopped.
                val streamId = pool.play(id, left, right, 1, if (isLooping()) -1 else 0, getSpeed())
                setStreamId(streamId)
            }
        }

        override fun onPanChanged(value: Float) = applyVolume()

        override fun onMutedChanged(value: Boolean) {
            muted = value
            applyVolume()
        }

        override fun onVolumeChanged(value: Float) = applyVolume()

        override fun pause() {
            // A stream id above 0 exists only after play has started a stream, so calls before
            // then do nothing.
            if (getStreamId() > 0) pool.pause(getStreamId())
        }

        override fun resume() {
            if (getStreamId() > 0) pool.resume(getStreamId())
        }

        private fun volumes(): Pair<Float, Float> = if (muted) Pair(0f, 0f) else stereo(getVolume(), getPan())

        private fun applyVolume() {
            // Changes made before the stream starts are not lost: onStart reads the volumes when
            // it plays.
            if (getStreamId() <= 0) return
            val (left, right) = volumes()
            pool.setVolume(getStreamId(), left, right)
        }
    }

    /**
     * Loads the sound's file into the pool off the starting thread, waiting for the pool to tell
     * the load complete; fails when the pool cannot load it or does not answer in time.
     */
    private inner class LoadTask(private val sound: SoundInstance) : BackgroundTask() {
        override fun doRun() {
            val latch = CountDownLatch(1)
            // The listener may set success on another thread. Because it does so before countDown,
            // the value is visible once await returns.
            var success = false
            load(sound.getPath()) { ok ->
                success = ok
                latch.countDown()
            }
            // Either a 30-second timeout or a failed load sets the task's error.
            if (!latch.await(LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS) || !success) {
                error = RsError("loadError", "can't load ${sound.getPath()}")
            }
        }
    }

    companion object {
        private const val MAX_STREAMS = 8
        private const val LOAD_TIMEOUT_SECONDS = 30L
    }
}
