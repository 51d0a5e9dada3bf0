// Stand-in for DivKit (com.yandex.div), which the registry does not serve: only the members this app calls.
package com.yandex.div.core;

import android.net.Uri;
import android.view.View;

import com.yandex.div.core.view2.Div2View;
import com.yandex.div2.DivAction;
import com.yandex.div2.DivDisappearAction;
import com.yandex.div2.DivVisibilityAction;

public interface Div2Logger {
    default void logClick(Div2View divView, View view, DivAction action) {
    }

    default void logDoubleClick(Div2View divView, View view, DivAction action) {
    }

    default void logLongClick(Div2View divView, View view, DivAction action) {
    }

    default void logPopupMenuItemClick(Div2View divView, int instanceId, String id, Uri url) {
    }

    default void logViewDisappeared(Div2View divView, View view, DivDisappearAction action) {
    }

    default void logViewShown(Div2View divView, View view, DivVisibilityAction action) {
    }
}
