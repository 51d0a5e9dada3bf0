/*
 * Walks through the rewarded-video unlock of a pro landscape card under Robolectric, with the real
 * host loaded. First the view model alone is fed results that were not watched. Then a card
 * fragment is shown in a plain activity, AdMob is made to fail its next load, and the unlock
 * button is clicked. The test waits until the fragment has no ad left, then checks which provider
 * served the video, the finish state and the landscape's trial.
 */
package app.ui.landscape

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.RewardedVideoResult
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * A free user unlocks a pro landscape on its card by watching the rewarded video of the owners the
 * host creates. The user reads Russian, so the other networks follow AdMob: when AdMob has no ad,
 * the video comes from the next one. An ad that was not watched unlocks nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.ui.landscape.LandscapeCardFragment"])
class LandscapeCardRewardTest {
    @Test
    fun freeUserWatchesTheVideoOfTheNextNetworkAndUnlocksTheLandscape() {
        // The locale is set before loadHost, so the host is built for a Russian reader.
        Locale.setDefault(Locale("ru", "RU"))
        HostTestSupport.loadHost()
        val info = LandscapeInfo(LANDSCAPE_ID)
        LandscapeInfoCollection.put(info)

        // a skipped, cancelled or timed out ad gives no trial
        val model = LandscapeCardViewModel(LandscapeViewItem(LANDSCAPE_ID).apply { isPro = true })
        // Each of the three results is fed in turn, and none of them starts a trial.
        for (id in listOf(RewardedVideoResult.REWARDED_SKIPPED, RewardedVideoResult.CANCELLED, RewardedVideoResult.TIMER_ELAPSED)) {
            model.setAdFinishState(RewardedVideoResult(id))
            assertFalse(info.isRewardedTrial())
        }

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme goes on before setup, because an AppCompat activity needs an AppCompat theme
        // when its views are created.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val fragment = LandscapeCardFragment()
        fragment.arguments = bundleOf(
            LandscapeCardFragment.EXTRA_LANDSCAPE_ID to LANDSCAPE_ID,
            LandscapeCardFragment.EXTRA_TITLE to "Ocean",
            LandscapeCardFragment.EXTRA_PRO to true)
        // commitNow attaches the fragment at once, so its view exists on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val unlock = fragment.requireView().findViewById<View>(R.id.unlock_button)
        assertEquals(View.VISIBLE, unlock.visibility)

        // The next AdMob load fails with a no-fill error, so the click has to fall through to
        // another network.
        MobileAds.failNextLoad(LoadAdError(3, "No fill", "com.google.android.gms.ads"))
        unlock.performClick()
        // Waits until the fragment no longer holds an ad, which marks the end of the video flow.
        HostTestSupport.idleUntil { fragment.ad == null }

        assertEquals("yandex", YoModel.ad.rewardedVideoOwner.currentAdProvider.id)
        assertEquals(RewardedVideoResult.REWARDED_WATCHED, fragment.viewModel.adFinishState?.id)
        assertTrue(info.isRewardedTrial())
        // One watched video gives a trial counted as one day.
        assertEquals(1, info.getTrialDaysCounter())
        assertEquals(View.GONE, unlock.visibility)
    }

    companion object {
        private const val LANDSCAPE_ID = "com.test.pro"
    }
}
