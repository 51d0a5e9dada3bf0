// Stand-in for DivKit (com.yandex.div), which the registry does not serve: only the members this app calls.
package com.yandex.div2;

import android.net.Uri;

import com.yandex.div.json.expressions.Expression;

public class DivAction {
    public final Expression<Uri> url;

    public DivAction(Expression<Uri> url) {
        this.url = url;
    }
}
