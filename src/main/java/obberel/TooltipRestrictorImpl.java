/*
 * DivTooltipRestrictor that routes each check through TooltipRestrictorStubs. The four-argument
 * overload steps down to the three-argument one, which steps down to the two-argument one, and
 * that returns true, so every overload allows the tooltip.
 */
package obberel;

import android.view.View;

import com.yandex.div.core.DivTooltipRestrictor;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div2.DivTooltip;

public final class TooltipRestrictorImpl implements DivTooltipRestrictor {
    public final boolean canShowTooltip(View view, DivTooltip divTooltip) {
        return TooltipRestrictorStubs.canShowTooltip(view, divTooltip);
    }

    public boolean canShowTooltip(Div2View div2View, View view, DivTooltip divTooltip) {
        return TooltipRestrictorStubs.canShowTooltip(this, div2View, view, divTooltip);
    }

    public boolean canShowTooltip(Div2View view, View view2, DivTooltip divTooltip, boolean z) {
        return TooltipRestrictorStubs.canShowTooltip(this, view, view2, divTooltip, z);
    }

    public DivTooltipRestrictor.DivTooltipShownCallback getTooltipShownCallback() {
        // The stub's result is discarded and null is returned, so callers get no tooltip shown
        // callback.
        TooltipRestrictorStubs.getTooltipShownCallback(this);
        return null;
    }
}
