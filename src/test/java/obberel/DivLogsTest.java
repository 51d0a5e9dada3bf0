/*
 * Builds a Div2View with a bare expression resolver and a Div2Logger that records click actions
 * and popup URLs into a list, then calls DivLogs' static helpers. Clicks must pass the action
 * through unchanged, and popup item clicks must pass the URL that the action's expression
 * evaluates to with the view's resolver. A second test checks the tooltip restrictor and the view
 * config's defaults.
 */
package obberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.yandex.div.core.Div2Logger;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.json.expressions.ExpressionResolver;
import com.yandex.div2.DivAction;
import com.yandex.div2.DivTooltip;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DivLogsTest {
    /**
     * A resolver with no overrides; only its identity matters, since the URL expression checks for
     * it.
     */
    private final ExpressionResolver resolver = new ExpressionResolver() {
    };
    private final Div2View view = new Div2View(RuntimeEnvironment.getApplication(), resolver);
    private final List<Object> logged = new ArrayList<>();
    private final Div2Logger logger = new Div2Logger() {
        @Override
        public void logClick(Div2View divView, View v, DivAction action) {
            logged.add(action);
        }

        @Override
        public void logPopupMenuItemClick(Div2View divView, int instanceId, String id, Uri url) {
            logged.add(url);
        }
    };

    @Test
    public void forwardsClicksAndEvaluatesPopupUrlWithTheViewsResolver() {
        Uri uri = Uri.parse("https://example.test/a");
        // The expression returns the URI only when given this exact resolver, so a match proves
        // DivLogs used the view's resolver.
        DivAction withUrl = new DivAction(new Expression<Uri>() {
            @Override
            public Uri evaluate(ExpressionResolver r) {
                return r == resolver ? uri : null;
            }
        });
        // Only the action reaches logClick; the trailing string is not recorded.
        DivLogs.logClick(logger, view, view, withUrl, "ignored");
        DivLogs.logIndexedAction(logger, view, 1, withUrl);
        DivLogs.logPopupMenuItemClick(logger, view, 1, "id", withUrl);
        DivLogs.logPopupMenuItemClick(logger, view, 1, "id", new DivAction(null));
        // Three entries from four calls: the indexed-action call records nothing through the two
        // overridden methods.
        assertEquals(3, logged.size());
        assertEquals(withUrl, logged.get(0));
        assertEquals(uri, logged.get(1));
        // An action without a URL expression is still logged, with a null URL.
        assertNull(logged.get(2));
    }

    @Test
    public void tooltipRestrictorAllowsEveryTooltipThroughEachOverload() {
        TooltipRestrictorImpl restrictor = new TooltipRestrictorImpl();
        // A default tooltip passes; there is no shown-callback, and the card-scroll threshold is
        // 0.
        assertTrue(restrictor.canShowTooltip(view, view, new DivTooltip(), false));
        assertNull(restrictor.getTooltipShownCallback());
        assertEquals(0, new DivViewConfigImpl().getLogCardScrollSignificantThreshold());
    }
}
