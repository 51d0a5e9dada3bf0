/*
 * Drives RewardedAd2 under Robolectric, with every listener callback recorded as a string in
 * events so the order can be asserted. Load results arrive on the main looper, so each test idles
 * it before showing. handleResult is also called directly with hand-built holders to reach each
 * error branch without a load.
 */
package ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import ads.core.AdError2;
import ads.core.AdSettings;
import ads.core.AdUnit;
import ads.core.ComponentHolder;
import errors.AdErrorInfo;

import com.my.target.AdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardedAd2Test {
    /**
     * Shared by every ad made in a test: events collects all callbacks and failure holds the last
     * error reported.
     */
    private final List<String> events = new ArrayList<>();
    private AdErrorInfo failure;

    private RewardedAd2 newAd() {
        RewardedAd2 ad = new RewardedAd2(7, RuntimeEnvironment.getApplication());
        ad.setListener(new RewardedAd2.Listener() {
            @Override public void onLoaded(AdInfo info, RewardedAd2 a) { events.add("loaded:" + info.label); }
            @Override public void onFailed(AdErrorInfo error, RewardedAd2 a) { failure = error; events.add("failed"); }
            @Override public void onClicked(RewardedAd2 a) { events.add("clicked"); }
            @Override public void onReward(RewardedAd2 a) { events.add("reward"); }
            @Override public void onShown(RewardedAd2 a) { events.add("shown"); }
            @Override public void onDismissed(RewardedAd2 a) { events.add("dismissed"); }
        });
        return ad;
    }

    @Test
    public void loadThenShowRewardsAndDismisses() {
        RewardedAd2 ad = newAd();
        ad.load();
        shadowOf(Looper.getMainLooper()).idle();
        ad.show();
        assertEquals(List.of("loaded:default", "shown", "reward", "dismissed"), events);
        // By the time show returns, the whole loaded, shown, reward, dismissed sequence is already
        // recorded, with no idle between.
        assertEquals(true, ad.isShown() && ad.isCompleted());
    }

    @Test
    public void failedLoadAndEmptyResponsesReportErrors() {
        AdErrorInfo error = new AdErrorInfo(3, "network");
        // Only the next load fails, and the listener must receive this very error object.
        AdLoader.failNextLoad(error);
        RewardedAd2 ad = newAd();
        ad.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(error, failure);
        // Showing after a failed load adds no event, so events still holds only "failed".
        ad.show();
        assertEquals(List.of("failed"), events);

        // A null holder is reported as NO_AD and a holder with no component as NO_CONTENT.
        newAd().handleResult(null, null);
        assertSame(AdError2.NO_AD, failure);
        newAd().handleResult(ComponentHolder.newInstance(), null);
        assertSame(AdError2.NO_CONTENT, failure);

        // Mediation settings without networks fail; with one the ad loads through it.
        ComponentHolder mediation = ComponentHolder.newInstance();
        // Settings with no networks must give NO_AD; after one network is added, a fresh ad loads
        // and reports "default".
        mediation.setSettings(new AdSettings());
        newAd().handleResult(mediation, null);
        assertSame(AdError2.NO_AD, failure);
        mediation.getSettings().addNetwork(AdUnit.createWithName("network"));
        // Cleared so the assertion sees only the last ad's callbacks.
        events.clear();
        newAd().handleResult(mediation, null);
        assertEquals(List.of("loaded:default"), events);
    }
}
