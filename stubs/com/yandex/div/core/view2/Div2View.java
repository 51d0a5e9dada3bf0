// Stand-in for DivKit (com.yandex.div), which the registry does not serve: only the members this app calls.
package com.yandex.div.core.view2;

import android.content.Context;
import android.widget.FrameLayout;

import com.yandex.div.json.expressions.ExpressionResolver;

public class Div2View extends FrameLayout {
    private final ExpressionResolver expressionResolver;

    public Div2View(Context context, ExpressionResolver expressionResolver) {
        super(context);
        this.expressionResolver = expressionResolver;
    }

    public ExpressionResolver getExpressionResolver() {
        return expressionResolver;
    }
}
