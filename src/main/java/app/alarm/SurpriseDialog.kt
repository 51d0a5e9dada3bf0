/*
 * Builds, without showing it, a titled dialog that holds a ListView backed by the given adapter.
 * Tapping a row dismisses the dialog and then passes the tapped position to the callback, leaving
 * the caller to map that position to an item.
 */
package app.alarm

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import i18n.localize
import yo.app.R

object SurpriseDialog {

    @JvmStatic
    fun createDialog(activity: Activity, adapter: SurpriseAdapter, callback: (Int) -> Unit): AlertDialog {
        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout = layoutInflater.inflate(R.layout.surprise_list_layout, null)
        val list = dialogLayout.findViewById<ListView>(R.id.list)
        list.adapter = adapter
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(localize("Surprises"))
        builder.setView(dialogLayout)
        val dialog = builder.create()
        // The click listener captures dialog in order to dismiss it, which is why the listener is
        // attached only after create.
        list.onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                dialog.dismiss()
                callback(position)
            }

        }
        return dialog

    }

}
