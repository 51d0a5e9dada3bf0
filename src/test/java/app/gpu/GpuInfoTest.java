/*
 * Tests GpuInfo's lookup of renderer strings against its table of known models, and its text
 * report. findGpuSpec returns a spec with name, year and rates for an exact known model string,
 * and null for extra suffixes, unknown models or unknown vendors. Under Robolectric the report
 * keeps its app section and prints null for both GPU fields. It holds no texture size section, and
 * no current spec is found.
 */
package app.gpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpuInfoTest {
    private final GpuInfo gpu = GpuInfo.INSTANCE;

    @Test
    public void findsKnownMaliAndAdrenoModelsAndMissesOthers() {
        GpuInfo.GpuSpec mali = gpu.findGpuSpec("ARM Mali-G72");
        assertEquals("ARM Mali-G72", mali.getName());
        assertEquals(2017, mali.getYear());
        // A delta of zero demands the exact float that the table stores.
        assertEquals(37.72f, mali.getGflops(), 0f);

        GpuInfo.GpuSpec adreno = gpu.findGpuSpec("Adreno (TM) 640");
        assertEquals(2019, adreno.getYear());
        assertEquals(9.4f, adreno.getPixelRate(), 0f);
        assertEquals(2015, gpu.findGpuSpec("Adreno (TM) 505L").getYear());

        // A core count after the model, an unknown model and an unknown vendor all miss.
        assertNull(gpu.findGpuSpec("Mali-G76 MP12"));
        assertNull(gpu.findGpuSpec("Adreno (TM) 999"));
        assertNull(gpu.findGpuSpec("Intel(R) UHD Graphics 620"));
    }

    @Test
    public void reportUnderRobolectricKeepsTheAppSectionAndStopsAtTheMissingGlVersion() {
        AppContext.INSTANCE.setApplication(RuntimeEnvironment.getApplication());
        String report = gpu.buildReport();
        assertTrue(report, report.startsWith("============= App =============\nVersion: "));
        assertTrue(report, report.contains("GPU: null null\n"));
        assertFalse(report, report.contains("Max texture size"));
        assertNull(gpu.findCurrentGpuSpec());
    }
}
