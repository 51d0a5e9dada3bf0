// Stand-in for DivKit (com.yandex.div), which the registry does not serve: only the members this app calls.
package com.yandex.div.core;

import android.view.View;

import com.yandex.div.core.view2.Div2View;
import com.yandex.div2.DivTooltip;

public interface DivTooltipRestrictor {
    DivTooltipRestrictor STUB = (view, tooltip) -> true;

    boolean canShowTooltip(View view, DivTooltip divTooltip);

    default boolean canShowTooltip(Div2View div2View, View view, DivTooltip divTooltip) {
        return canShowTooltip(view, divTooltip);
    }

    default boolean canShowTooltip(Div2View div2View, View view, DivTooltip divTooltip, boolean viewIsVisible) {
        return canShowTooltip(div2View, view, divTooltip);
    }

    default DivTooltipShownCallback getTooltipShownCallback() {
        return null;
    }

    interface DivTooltipShownCallback {
        void onDivTooltipShown(Div2View div2View, View view, DivTooltip divTooltip);
    }
}
