/*
 * Backs the weather settings list with a plain list of items and a single row layout. Every row is
 * inflated from the same layout. bind shows or hides the title, summary, radio, map button, retry
 * button and progress bar according to the item's type. Clicks read the holder's position at the
 * moment of the click and pass it, or the item, to whichever listener the caller set; an unset
 * listener makes the click do nothing. Callers change the list through getItems and must notify
 * the adapter themselves.
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import settings.ItemType
import settings.ListItem
import settings.RetryItem
import settings.StationItem

/**
 * The rows of the weather settings list: headers, providers, stations and the loading, empty and
 * retry rows. Clicks are reported by adapter position; a station of the full version shows locked
 * while the license is not unlimited, so the list is redrawn when the license changes.
 */
class ProviderItemAdapter : RecyclerView.Adapter<ProviderItemAdapter.ItemViewHolder>() {
    private val items = ArrayList<ListItem>()
    var providerClickListener: ((position: Int) -> Unit)? = null
    private var stationClickListener: ((position: Int) -> Unit)? = null
    private var itemSelectListener: ((item: ListItem) -> Unit)? = null
    private var refreshListener: (() -> Unit)? = null
    private var positionChangeListener: (() -> Unit)? = null
    private var headerClickListener: (() -> Unit)? = null

    fun getItems(): MutableList<ListItem> = items

    fun indexOf(item: ListItem): Int = items.indexOf(item)

    fun setStationClickListener(listener: (position: Int) -> Unit) { stationClickListener = listener }
    fun setItemSelectListener(listener: (item: ListItem) -> Unit) { itemSelectListener = listener }
    fun setRefreshListener(listener: () -> Unit) { refreshListener = listener }
    fun setPositionChangeListener(listener: () -> Unit) { positionChangeListener = listener }
    fun setHeaderClickListener(listener: () -> Unit) { headerClickListener = listener }

    /**
     * Redraws the rows of the item's kind, where the selection moved.
     */
    fun select(item: ListItem) {
        // Every row of the same type is redrawn, so both the newly and the formerly selected radio
        // update; rows of other types are left alone.
        items.forEachIndexed { index, it ->
            if (it.type == item.type) notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The type's ordinal is the view type, which keeps holders of different kinds apart in the
     * recycled pool although all share one layout.
     */
    override fun getItemViewType(position: Int): Int = items[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(UiLayouts.weatherSettingsItem, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(UiIds.title)
        private val summary: TextView = view.findViewById(UiIds.summary)
        private val radio: RadioButton = view.findViewById(UiIds.radio)
        private val mapButton: ImageButton = view.findViewById(UiIds.mapButton)
        private val retryButton: Button = view.findViewById(UiIds.retryButton)
        private val progress: ProgressBar = view.findViewById(UiIds.progress)

        fun bind(item: ListItem) {
            val type = item.type
            title.text = if (item is RetryItem) item.errorText else item.title
            summary.text = item.summary
            // A null summary hides the line, so the row collapses to its title.
            summary.visibility = if (item.summary == null) View.GONE else View.VISIBLE
            val selectable = type == ItemType.TYPE_PROVIDER || type == ItemType.TYPE_STATION
            radio.visibility = if (selectable) View.VISIBLE else View.GONE
            radio.isChecked = item.isSelected
            // Only a locked station disables the radio; the row click still reports the position.
            radio.isEnabled = !(item is StationItem && item.isLocked)
            mapButton.visibility = if (type == ItemType.TYPE_STATION) View.VISIBLE else View.GONE
            retryButton.visibility = if (item is RetryItem) View.VISIBLE else View.GONE
            if (item is RetryItem) retryButton.text = item.buttonText
            progress.visibility = if (type == ItemType.TYPE_LOADING) View.VISIBLE else View.GONE

            // Listeners are set again at each bind because holders are reused for other items.
            // Each one captures the item and type of this bind.
            itemView.setOnClickListener {
                val position = adapterPosition
                // The position is read at click time, so a row that moved reports its current
                // index. NO_POSITION, for a row being removed, ignores the click.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                when (type) {
                    ItemType.TYPE_PROVIDER, ItemType.TYPE_STATION -> providerClickListener?.invoke(position)
                    ItemType.TYPE_HEADER -> headerClickListener?.invoke()
                    // An empty row asks for a position change; other types ignore a row click.
                    ItemType.TYPE_EMPTY -> positionChangeListener?.invoke()
                    else -> {}
                }
            }
            radio.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // A station's radio reports the item itself; any other radio reports the position.
                if (item is StationItem) itemSelectListener?.invoke(item) else providerClickListener?.invoke(position)
            }
            mapButton.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) stationClickListener?.invoke(position)
            }
            // The retry button needs no position, so it fires even while the row has none.
            retryButton.setOnClickListener { refreshListener?.invoke() }
        }
    }
}
