/*
 * Shows prompt strings as TextViews and keeps at most one selected position. A tap moves the
 * selection and asks RecyclerView to rebind the old and new rows so their selected look is
 * redrawn. It then passes the new position to the listener.
 */
package jj

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R

/** The prompts as a grid of texts; a tap marks the prompt and hands its position on. */
class PromptsAdapter : ListAdapter<String, PromptsAdapter.ViewHolder>(DIFF) {

    private var onPromptClick: (Int) -> Unit = {}
    /**
     * NO_POSITION means nothing is selected. This index is kept as is when a new list is
     * submitted.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    fun setOnPromptClickListener(listener: (Int) -> Unit) {
        onPromptClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_prompt, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = getItem(position)
        holder.text.isSelected = position == selectedPosition
        holder.text.setOnClickListener {
            val previous = selectedPosition
            // The holder's current adapter position is read at click time, not the position
            // captured at bind time, because rows may have moved since binding.
            selectedPosition = holder.bindingAdapterPosition
            // Both rows rebind. For example, moving the selection from 2 to 5 redraws row 2
            // unselected and row 5 selected.
            notifyItemChanged(previous)
            notifyItemChanged(selectedPosition)
            onPromptClick(selectedPosition)
        }
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<String>() {
            // Prompts are compared by their text, so two equal strings count as the same item.
            override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
            override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        }
    }
}
