/*
 * Default bodies for DivTooltipRestrictor methods, each taking the restrictor as _this. Loading
 * the class reads DivTooltipRestrictor.STUB. The richer overloads drop one argument, either the
 * Div2View or the visibility flag, and call the restrictor's next simpler overload, ending at the
 * two-argument check that returns true.
 */
package obberel;

import android.view.View;

import com.yandex.div.core.DivTooltipRestrictor;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div2.DivTooltip;

public abstract class TooltipRestrictorStubs {
    static {
        DivTooltipRestrictor divTooltipRestrictor = DivTooltipRestrictor.STUB;
    }

    public static boolean canShowTooltip(DivTooltipRestrictor _this, Div2View div2View, View view, DivTooltip divTooltip) {
        return _this.canShowTooltip(view, divTooltip);
    }

    public static boolean canShowTooltip(DivTooltipRestrictor _this, Div2View div2View, View view, DivTooltip divTooltip, boolean viewIsVisible) {
        // viewIsVisible is not passed on, so the decision is the same whether or not the view is
        // visible.
        return _this.canShowTooltip(div2View, view, divTooltip);
    }

    public static DivTooltipRestrictor.DivTooltipShownCallback getTooltipShownCallback(DivTooltipRestrictor _this) {
        return null;
    }

    public static boolean canShowTooltip(View view, DivTooltip divTooltip) {
        return true;
    }
}
