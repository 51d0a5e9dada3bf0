/*
 * Helpers shared by the app tests. idleUntil is the polling loop the other helpers build on.
 * loadHost starts the host and waits for its callback, validateNetwork lets WorkManager's network
 * constraint pass, and runWork waits for a WorkManager job to end. Tests call loadHost before they
 * touch the model, and call validateNetwork after pointing the weather URL where they want it.
 */
package yo.host

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import yo.lib.mp.model.server.YoServer

/**
 * Runs the main looper as a phone would while the host loads or a worker runs. The host is a
 * process singleton, so each test class that starts the app runs in its own sandbox (a test class
 * a job, told apart by its own `instrumentedPackages`).
 */
object HostTestSupport {
    fun idleUntil(done: () -> Boolean) {
        // The wait is bounded by twenty seconds of wall time, not looper time.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            // Each pass moves the looper clock 100 ms so delayed messages fire, and the short real
            // sleep lets background threads such as WorkManager's make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        // done is checked once more here, so a condition that turns true right at the deadline
        // still passes; a lambda with side effects runs again at this point.
        assertTrue("timed out", done())
    }

    /**
     * WorkManager runs network work only on a validated network, which Robolectric's default one
     * is not.
     */
    fun validateNetwork() {
        // the weather work the host schedules goes to this machine, never to the weather server
        if (YoServer.weatherUrl == null) YoServer.weatherUrl = "http://127.0.0.1:1/weather"
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Marks the current active network as having internet and as validated.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    fun loadHost() {
        var ready = false
        // The flag flips when load calls back, and idleUntil runs the looper until it does.
        YoHost.getInstance().load { ready = true }
        idleUntil { ready }
    }

    /**
     * Waits until WorkManager has finished the work, and gives its final state.
     */
    fun runWork(id: UUID): WorkInfo.State {
        val workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        var state: WorkInfo.State? = null
        idleUntil {
            // get blocks on the future. Null info for an unknown id leaves the state null, and the
            // wait goes on.
            state = workManager.getWorkInfoById(id).get()?.state
            state?.isFinished == true
        }
        // idleUntil has already asserted a finished state, so state is set here.
        return checkNotNull(state)
    }
}
