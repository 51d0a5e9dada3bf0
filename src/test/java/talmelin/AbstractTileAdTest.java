/*
 * Checks AbstractTileAd's string form through a minimal subclass. With no data or an empty array
 * the ad reports hasData=false whatever its success, and a single byte is enough for hasData=true.
 */
package talmelin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tiles.TileParams;

public class AbstractTileAdTest {
    /**
     * The smallest concrete subclass, fixed at x 1, y 2, zoom 3, so the expected strings stay
     * constant.
     */
    private static class TileAd extends AbstractTileAd {
        TileAd() {
            super(new TileParams(1, 2, 3));
        }
    }

    @Test
    public void emptyDataCountsAsNoData() {
        TileAd ad = new TileAd();
        assertEquals("TileParams(x=1, y=2, zoom=3), success=false, hasData=false", ad.toString());
        ad.setData(new byte[0]);
        ad.setSuccess(true);
        assertEquals("TileParams(x=1, y=2, zoom=3), success=true, hasData=false", ad.toString());
        ad.setData(new byte[] {7});
        assertEquals("TileParams(x=1, y=2, zoom=3), success=true, hasData=true", ad.toString());
    }
}
