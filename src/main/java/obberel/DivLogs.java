/*
 * Static adapters from DivKit view events to a Div2Logger. Only click, double click, long click,
 * popup menu item click, view shown and view disappeared reach the logger. Every other method
 * returns without doing anything, and arguments the logger call does not take, such as the string
 * labels and log ids, are not passed on.
 */
package obberel;

import android.net.Uri;
import android.view.View;

import com.yandex.div.core.Div2Logger;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div2.DivAction;
import com.yandex.div2.DivDisappearAction;
import com.yandex.div2.DivGallery;
import com.yandex.div2.DivPager;
import com.yandex.div2.DivVisibilityAction;

public abstract class DivLogs {
    public static void logIndexedAction(Div2Logger logger, Div2View view, int i, DivAction action) {

    }

    public static void logFocusAction(Div2Logger logger, Div2View view, View targetView, DivAction action) {
    }

    /**
     * The str argument is not forwarded; only the Div2View, the target view and the action reach
     * the logger.
     */
    public static void logClick(Div2Logger logger, Div2View view, View v, DivAction action, String str) {
        logger.logClick(view, v, action);

    }

    public static void logTouchAction(Div2Logger logger, Div2View view, View v, DivAction action) {
    }

    /**
     * As with logClick, str is not forwarded to the logger.
     */
    public static void logDoubleClick(Div2Logger logger, Div2View view, View v, DivAction action, String str) {
        logger.logDoubleClick(view, v, action);
    }

    public static void logStateChange(Div2Logger logger, Div2View view, View v, DivAction action, Boolean boolValue) {

    }

    public static void logGalleryScroll(Div2Logger logger, Div2View view, DivGallery gallery, int i, int i2, String id) {

    }

    public static void logLayoutComplete(Div2Logger logger, Div2View view) {}

    public static void logHoverAction(Div2Logger logger, Div2View view, View v, DivAction action) {

    }

    /**
     * As with logClick, str is not forwarded to the logger.
     */
    public static void logLongClick(Div2Logger logger, Div2View view, View v, DivAction action, String str) {
        logger.logLongClick(view, v, action);

    }

    public static void logPagerSwipe(Div2Logger logger, Div2View view, DivPager pager, int i, String id) {
    }

    public static void logUriAction(Div2Logger logger, Div2View view, int instanceId, String id, Uri uri) {
    }

    public static void logPopupMenuItemClick(Div2Logger logger, Div2View view, int instanceId, String id, DivAction action) {
        // The action's url is an expression, so it is evaluated with the view's expression
        // resolver before logging; when the action has no url, the logger receives null.
        Expression<Uri> url = action.url;
        logger.logPopupMenuItemClick(view, instanceId, id, url != null ? url.evaluate(view.getExpressionResolver()) : null);
    }

    public static void logSliderChange(Div2Logger logger, Div2View view, View v, Float fl) {}

    public static void logSwipeAction(Div2Logger logger, Div2View view, View v, DivAction action) {

    }

    public static void logPageSelected(Div2Logger logger, Div2View view, int i) {

    }

    public static void logViewRendered(Div2Logger logger, Div2View view) {

    }

    public static void logDivAction(Div2Logger logger, Div2View view, DivAction action) {

    }

    public static void logDisappearAction(Div2Logger logger, Div2View view, View v, DivDisappearAction action) {

    }

    public static void logViewDisappeared(Div2Logger logger, Div2View view, View v, DivDisappearAction action, String logId) {
        // logId is not forwarded; the logger gets only the views and the disappear action.
        logger.logViewDisappeared(view, v, action);

    }

    public static void logVisibilityAction(Div2Logger logger, Div2View view, View v, DivVisibilityAction action) {
    }

    public static void logViewShown(Div2Logger logger, Div2View view, View v, DivVisibilityAction action, String logId) {
        // logId is not forwarded; the logger gets only the views and the visibility action.
        logger.logViewShown(view, v, action);
    }
}
