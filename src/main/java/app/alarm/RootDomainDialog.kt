/*
 * Shows a single-choice dialog for picking the server root domain and stores the pick in
 * GeneralSettings.userRootDomain. The first entry, Auto, stores null, and a third domain appears
 * only under the license estimation flag or in debug builds. Choosing an entry saves it and closes
 * the dialog at once.
 */
package app.alarm

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import config.AppFlags
import i18n.Localizer
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralSettings

object RootDomainDialog {
    private fun selectDomain(list:ArrayList<String>, di: DialogInterface, index:Int) {
        val domain = list.get(index)
        GeneralSettings.userRootDomain = if (index == 0) null else domain
        di.dismiss()
    }

    fun show2(context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Localizer.get("Server"))
        val list = arrayListOf(Localizer.get("Auto"), "primary.example")
        if (YoModel.licenseManager.isRussiaAccountEstimation || AppFlags.isDebug) {
            list.add("regional.example")
        }
        val rootDomain = GeneralSettings.userRootDomain
        var selectedIndex = list.indexOf(rootDomain)
        // A stored null, or a domain no longer listed, selects Auto.
        if (selectedIndex == -1) selectedIndex = 0

        builder.setSingleChoiceItems(list.toArray(arrayOfNulls<String>(0)) as Array<kotlin.CharSequence>, selectedIndex) { dialogInterface: DialogInterface, which: Int -> selectDomain(list, dialogInterface, which) }

        builder.create().show()
    }
}
