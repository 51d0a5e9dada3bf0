/*
 * Robolectric tests that landscape info persists through LandscapeRepository. A started repository
 * saves a rewarded trial that a fresh repository reads back from its JSON, a repository that is
 * loaded but not started writes nothing, and LandscapeInfoCollection refuses unknown ids.
 */
package yo.lib.mp.model.landscape

import app.util.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.lib.mp.model.ad.LandscapeInfoRewardUtil

@RunWith(RobolectricTestRunner::class)
class LandscapeRepositoryTest {
    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
    }

    @Test
    fun rewardedTrialIsSavedAndReadBackByAFreshRepository() {
        val repo = LandscapeRepository()
        // The load task runs first and start follows; once the task has run it is cleared, as the
        // fresh repository shows.
        repo.loadTask!!.start()
        repo.start()
        // The rewarded video grants trial mode, which the started repository saves before dispose.
        LandscapeInfoRewardUtil.updateTrialModeAfterRewardedVideo(LandscapeInfo("com.example.river"), true)
        repo.dispose()

        val fresh = LandscapeRepository()
        fresh.loadTask!!.start()
        assertNull(fresh.loadTask)
        val info = LandscapeInfo.fromJson(fresh.json.getJSONObject("com.example.river"))
        assertTrue(info.isRewardedTrial())
        assertEquals(3, info.getTrialDaysCounter())
        assertEquals(0L, info.trialTimestamp)
    }

    @Test
    fun onlyAStartedRepositoryWritesAndUnknownIdsAreRefused() {
        val repo = LandscapeRepository()
        repo.loadTask!!.start()
        // apply while the repository is loaded but not started leaves nothing stored for a fresh
        // repository to find.
        LandscapeInfo("com.example.lake").apply()
        val fresh = LandscapeRepository()
        fresh.loadTask!!.start()
        assertFalse(fresh.json.has("com.example.lake"))

        assertNull(LandscapeInfoCollection.getOrNull("com.example.none"))
        // get fails for an unknown id, where getOrNull returns null.
        val failed = runCatching { LandscapeInfoCollection.get("com.example.none") }
        assertTrue(failed.isFailure)
        // A file repository acquires new ids through AcquireNewFileLandscapeIdTask.
        assertTrue(LandscapeFileRepository().acquireNewId() is AcquireNewFileLandscapeIdTask)
    }
}
