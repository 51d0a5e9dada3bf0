/*
 * Checks the ad parsing helpers without any network: settings toggling a content slot, color
 * fallbacks, call-to-action defaults, and how the interstitial result processor chooses an image
 * and reports each empty result through its error callback.
 */
package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import content.AdImage;
import errors.AdErrorInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdParsingTest {
    @Test
    public void settingsAndColorsParseWithFallbacks() throws Exception {
        ContentSlot slot = ContentSlot.create();
        SettingsParser parser = SettingsParser.create();
        // An empty settings object leaves the slot enabled; an explicit false disables it, and a
        // non-object settings value must not switch it back on.
        parser.parse(new JSONObject("{\"settings\":{}}"), slot);
        assertTrue(slot.isEnabled());
        parser.parse(new JSONObject("{\"settings\":{\"hasAdditionalAds\":false}}"), slot);
        assertFalse(slot.isEnabled());
        parser.parse(new JSONObject("{\"settings\":\"x\"}"), slot);
        assertFalse(slot.isEnabled());

        JSONObject colors = new JSONObject("{\"bg\":\"#ff0000\",\"bad\":\"nope\"}");
        // "#ff0000" parses to opaque red 0xffff0000; an unparsable string and a missing key both
        // give back the fallback, here 1.
        assertEquals(0xffff0000, JsonParser.optColor(colors, "bg", 1));
        assertEquals(1, JsonParser.optColor(colors, "bad", 1));
        assertEquals(1, JsonParser.optColor(colors, "missing", 1));
    }

    @Test
    public void ctaTextFallsBackByPlacement() {
        NativeAdData ad = NativeAdData.create();
        // With no text set the default is "Visit", a "store" placement changes it to "Install",
        // and an explicitly set empty string is kept instead of the fallback.
        assertEquals("Visit", ad.getCtaText());
        ad.setPlacement("store");
        assertEquals("Install", ad.getCtaText());
        ad.setCtaText("");
        assertEquals("", ad.getCtaText());
    }

    @Test
    public void resultProcessorPicksLargestFittingImageAndRejectsEmptyResults() {
        InterstitialAdResultProcessor processor = InterstitialAdResultProcessor.create();
        AdImage small = AdImage.create("s", 100, 100);
        AdImage large = AdImage.create("l", 2000, 1000);
        AdImage after = AdImage.create("a", 50, 50);
        // For a 1080x1920 target the 2000x1000 image must win over the 100x100 and 50x50 ones,
        // though it is wider than 1080; a width of 0 must give null.
        assertSame(large, processor.selectBestImage(List.of(small, large, after), 1080, 1920));
        assertNull(processor.selectBestImage(List.of(small), 0, 1920));

        // A one-element array lets the lambda store the reported error where the test can read it.
        AdErrorInfo[] error = new AdErrorInfo[1];
        AdRequestParams params = AdRequestParams.create(1, "rewarded");
        // A holder with no component gives null and reports NO_CONTENT.
        assertNull(processor.handleResult(ComponentHolder.newInstance(), params, e -> error[0] = e,
                RuntimeEnvironment.getApplication()));
        assertSame(AdError2.NO_CONTENT, error[0]);

        CardGroup card = CardGroup.create();
        ComponentHolder holder = ComponentHolder.newInstance();
        holder.setComponent(card);
        // A card with no image gives null and CONTENT_FAILED; once an image is added the same
        // holder is returned and that image becomes the card's primary image.
        assertNull(processor.handleResult(holder, params, e -> error[0] = e,
                RuntimeEnvironment.getApplication()));
        assertSame(AdError2.CONTENT_FAILED, error[0]);
        card.addImage(large);
        assertSame(holder, processor.handleResult(holder, params, e -> error[0] = e,
                RuntimeEnvironment.getApplication()));
        assertSame(large, card.getPrimaryImage());
    }
}
