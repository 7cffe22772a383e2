/*
 * Shows prompt strings as tappable chips in a RecyclerView. The click listener reports the chip's
 * adapter position.
 */
package di

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R

/** The prompt chips in a row; a tap hands the position on. */
class StyleAdapter : ListAdapter<String, StyleAdapter.ViewHolder>(DIFF) {

    private var onItemClick: (Int) -> Unit = {}

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_style_chip, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = getItem(position)
        // The position is read at tap time rather than captured at bind time.
        holder.text.setOnClickListener { onItemClick(holder.bindingAdapterPosition) }
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<String>() {
            // Strings are their own identity, so two equal prompts count as the same item.
            override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
            override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        }
    }
}
