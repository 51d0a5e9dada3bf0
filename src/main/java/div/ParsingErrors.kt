/*
 * Accepts a parsing exception with an optional expression resolver; the body takes no action.
 */
package div

import com.yandex.div.json.ParsingException
import com.yandex.div.json.expressions.ExpressionResolver

fun report(resolver: ExpressionResolver?, e: ParsingException) {
}
