/*
 * Copies a result intent's extras into the result as an ArgumentMap. When the intent or its extras
 * are null, parse returns before touching the result.
 */
package results

import android.content.Intent
import args.ArgumentMap
import bundles.BundleReader
import state.ActivityResult

object ResultParser {
    /**
     * Puts the extras of [data] into the result's arguments; a result without extras gets none.
     */
    @JvmStatic
    fun parse(result: ActivityResult, data: Intent?) {
        val extras = data?.extras ?: return
        result.arguments = ArgumentMap(BundleReader.toMap(extras))
    }
}
