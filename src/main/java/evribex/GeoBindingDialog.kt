/*
 * Builds a single-choice dialog that lists the view model's items as radio rows. Before building,
 * each item's isSelected is set to match viewModel.selectedId. A tap updates both the adapter's
 * flags and selectedId. When dismissOnSelect is false, an OK button bar closes the dialog; when it
 * is true, a tap closes it. The adapter inflates its own row layout and draws each radio from
 * isSelected.
 */
package evribex

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import commonui.DimenIds
import commonui.ItemIds
import commonui.ItemLayouts
import i18n.Localizer
import landscapeui.DialogIds
import landscapeui.DialogLayouts
import rs.lib.mp.ui.MenuItem2
import yo.lib.mp.model.ui.GeoLandscapeBindingDialogViewModel

class GeoBindingDialog(private val viewModel: GeoLandscapeBindingDialogViewModel, private val activity: Activity) {
    /**
     * Read once in createDialog to decide whether to add the OK bar, and read again on every tap.
     */
    @JvmField
    var dismissOnSelect = false

    fun createDialog(): Dialog {
        // Starts as a no-op because the dialog does not exist until builder.create(). It is
        // reassigned below, before either handler can run.
        var dismissDialogAction: () -> Unit = {}
        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(true)
        builder.setTitle(viewModel.title as CharSequence)
        if (!dismissOnSelect) {
            val buttons = activity.getLayoutInflater().inflate(DialogLayouts.okButtonBar, null as ViewGroup?)
            builder.setView(buttons)
            val okButton = buttons.findViewById<Button>(DialogIds.okButton)
            okButton.setText(Localizer.translate("OK"))
            okButton.setOnClickListener { dismissDialogAction.invoke() }
        }
        val items = viewModel.items
        for (item in items) {
            // Marks only the item whose id equals selectedId.value. If no id matches, no row
            // appears checked.
            item.isSelected = item.id == viewModel.selectedId.value
        }
        val listAdapter = RadioItemAdapter(activity, ItemLayouts.radioItem, items)
        // The builder is given index 0 as the checked item, but each row's radio is drawn from
        // item.isSelected, not from this index.
        builder.setSingleChoiceItems(listAdapter, 0) { dialog: DialogInterface?, which: Int ->
            listAdapter.selectPosition(which)
            // Here which is the tapped row's position. For example, tapping the third row stores
            // items[2].id into selectedId.
            val item = items[which]
            viewModel.selectedId.value = item.id
            if (dismissOnSelect) {
                dismissDialogAction.invoke()
            }
        }
        val result = builder.create()
        dismissDialogAction = { result.dismiss() }
        return result
    }

    private class RadioItemAdapter(context: Context, resource: Int, private val items: List<MenuItem2>) : ArrayAdapter<MenuItem2>(context, resource, items) {
        fun selectPosition(position: Int) {
            // Sets isSelected true only at position and false everywhere else.
            // notifyDataSetChanged then redraws the rows with the new radio states.
            for (i in items.indices) {
                items[i].isSelected = i == position
            }
            notifyDataSetChanged()
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            var v = view
            // A row view is reused when the list passes one in; a new row is inflated only when
            // view is null.
            if (v == null) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = inflater.inflate(ItemLayouts.radioItem, parent, false)
            }
            val resources = context.getResources()
            // Padding is applied on every call, so recycled and newly inflated rows get the same
            // left, right and vertical spacing.
            val paddingPixels = resources.getDimensionPixelSize(DimenIds.itemPaddingLeft)
            val pixels12 = resources.getDimensionPixelSize(DimenIds.itemPaddingRight)
            val pixels8 = resources.getDimensionPixelSize(DimenIds.itemPaddingVertical)
            v!!.setPadding(paddingPixels, pixels8, pixels12, pixels8)
            val item = checkNotNull(getItem(position))
            val title = v.findViewById<TextView>(ItemIds.title)
            title.setText(item.title)
            var description = ""
            // A null description becomes empty text. The description view is then hidden whenever
            // the description is null or empty.
            if (item.description != null) {
                description = item.description.toString()
            }
            val descriptionTextView = v.findViewById<TextView>(ItemIds.description)
            descriptionTextView.setText(Html.fromHtml(description))
            descriptionTextView.setVisibility(if (TextUtils.isEmpty(item.description)) View.GONE else View.VISIBLE)
            val radio = v.findViewById<RadioButton>(ItemIds.radio)
            radio.setChecked(item.isSelected)
            // The radio is non-clickable and non-focusable, so the tap goes to the list row and
            // the single-choice listener handles the selection.
            radio.setClickable(false)
            radio.setFocusable(false)
            v.setTag(item)
            return v
        }
    }
}
