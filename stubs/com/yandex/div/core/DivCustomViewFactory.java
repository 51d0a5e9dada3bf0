// Stand-in for DivKit (com.yandex.div), which the registry does not serve: only the members this app calls.
package com.yandex.div.core;

import android.view.View;
import android.widget.Space;

import com.yandex.div.core.view2.Div2View;
import com.yandex.div2.DivCustom;

public interface DivCustomViewFactory {
    /** Hands on an empty view for every custom div. */
    DivCustomViewFactory STUB = (div, divView, listener) -> listener.onViewCreated(new Space(divView.getContext()));

    void create(DivCustom div, Div2View divView, OnViewCreatedListener listener);

    interface OnViewCreatedListener {
        void onViewCreated(View view);
    }
}
