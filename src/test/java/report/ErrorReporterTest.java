/*
 * Reads the reporter's output back from Robolectric's log capture under the reporter's tag. It
 * checks the level of each message and which parameters it carries.
 */
package report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
    private ShadowLog.LogItem lastReport() {
        // Only the newest entry for the tag is read; with no entries this throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ErrorReporter.TAG);
        return logs.get(logs.size() - 1);
    }

    @Test
    public void paramsAreKeptAndSentWithEachReport() {
        // A parameter set this way stays with the reporter and is appended to later reports too,
        // as the report at the end of this test checks.
        ErrorReporter.setParam("channelEnabled", false);
        // putLong adds a value to this one report only.
        ErrorReporter.Log2.putLong("gmt", 42L).report(new IllegalStateException("gmt is unexpected"));
        ShadowLog.LogItem item = lastReport();
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg, item.msg.contains("gmt is unexpected"));
        assertTrue(item.msg, item.msg.contains("channelEnabled=false"));
        assertTrue(item.msg, item.msg.contains("gmt=42"));

        ErrorReporter.getInstance().report(new RuntimeException("later"));
        assertTrue(lastReport().msg.contains("channelEnabled=false"));
    }

    @Test
    public void exceptionIsReportedNotThrown() {
        // exception logs the error and returns, so the test goes on to the check instead of ending
        // with the thrown type.
        ErrorReporter.exception(new NullPointerException("parent is null"));
        assertTrue(lastReport().msg.contains("parent is null"));
        // w logs at warning level rather than error level.
        ErrorReporter.w(new IllegalStateException("Native ad mismatch"));
        assertEquals(Log.WARN, lastReport().type);
    }
}
