// Stand-in for DivKit (com.yandex.div), which the registry does not serve: only the members this app calls.
package com.yandex.div.json.expressions;

public interface ExpressionResolver {
}
