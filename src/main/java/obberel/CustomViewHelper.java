/*
 * Static helper for DivKit custom views. Loading the class reads DivCustomViewFactory.STUB, and
 * createSpacer creates an Android Space widget from the Div2View's context.
 */
package obberel;

import android.widget.Space;

import com.yandex.div.core.DivCustomViewFactory;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div2.DivCustom;

public abstract class CustomViewHelper {
    static {
        DivCustomViewFactory stub = DivCustomViewFactory.STUB;
    }
    public static void createSpacer(DivCustom custom, Div2View div2View, DivCustomViewFactory.OnViewCreatedListener onViewCreatedListener) {
       Space space = new Space(div2View.getContext());
    }
}
