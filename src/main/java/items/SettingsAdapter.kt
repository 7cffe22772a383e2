/*
 * Shows each settings item as one inflated TextView carrying its title string resource, and
 * forwards taps to the listener set by setOnItemClickListener. ListAdapter diffs lists passed to
 * submit off the main thread, using the item type as each row's identity.
 */
package items

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R
import javax.inject.Inject

/** The settings rows as texts; a tap hands the row on. */
class SettingsAdapter @Inject constructor() : ListAdapter<SettingsItem, SettingsAdapter.ViewHolder>(DIFF) {

    private var onItemClick: (SettingsItem) -> Unit = {}

    fun setOnItemClickListener(listener: (SettingsItem) -> Unit) {
        onItemClick = listener
    }

    fun submit(items: List<SettingsItem>) = submitList(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_settings, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.text.setText(item.title)
        // The click lambda is replaced on every bind, so a tap always reports the item currently
        // bound to this holder.
        holder.text.setOnClickListener { onItemClick(item) }
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<SettingsItem>() {
            // A row whose title changed but whose type stayed the same is updated in place rather
            // than removed and re-added.
            override fun areItemsTheSame(oldItem: SettingsItem, newItem: SettingsItem) = oldItem.type == newItem.type
            override fun areContentsTheSame(oldItem: SettingsItem, newItem: SettingsItem) = oldItem == newItem
        }
    }
}
