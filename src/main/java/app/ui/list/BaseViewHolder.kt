/*
 * Serves as a RecyclerView holder base that makes each subclass report a count through
 * getItemCount2.
 */
package app.ui.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun getItemCount2(): Int
}
