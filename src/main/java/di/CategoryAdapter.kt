/*
 * Shows categories as picture cells with a title and a lock for premium ones. The list is capped
 * by categoryCount, and one cell is marked selected. setSelectedIndex and setCategoryCount each
 * refresh only when their value actually changes. Taps report the adapter position to the listener
 * set through setOnItemClickListener.
 */
package di

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.category.CategoryResponse

/** The categories as a grid of pictures; premium ones carry a lock. A tap hands the position on. */
class CategoryAdapter : ListAdapter<CategoryResponse, CategoryAdapter.ViewHolder>(DIFF) {

    private var onItemClick: (Int) -> Unit = {}
    /**
     * Starts with no cell selected.
     */
    private var selectedIndex = RecyclerView.NO_POSITION
    /**
     * The visible-item cap; 0 means no cap.
     */
    private var categoryCount = 0

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    fun setSelectedIndex(index: Int) {
        if (index == selectedIndex) return
        // Both the old and the new cell are refreshed so that the selected flag moves from one to
        // the other.
        val previous = selectedIndex
        selectedIndex = index
        notifyItemChanged(previous)
        notifyItemChanged(index)
    }

    /** Shows at most [count] categories; 0 shows them all. */
    fun setCategoryCount(count: Int) {
        if (count == categoryCount) return
        categoryCount = count
        // The item count changes as a whole, so the entire list is redrawn.
        notifyDataSetChanged()
    }

    /**
     * For example, 10 categories with a cap of 4 gives 4; a cap of 0 gives 10; a cap of 20 gives
     * 10.
     */
    override fun getItemCount() = super.getItemCount().let { if (categoryCount > 0) minOf(it, categoryCount) else it }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_create_category, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        holder.lock.visibility = if (item.premium) View.VISIBLE else View.GONE
        Glide.with(holder.image).load(item.thumb).into(holder.image)
        holder.itemView.isSelected = position == selectedIndex
        // The position is read at tap time, so it stays correct after the list has shifted since
        // binding.
        holder.itemView.setOnClickListener { onItemClick(holder.bindingAdapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.categoryImage)
        val title: TextView = view.findViewById(R.id.categoryTitle)
        val lock: View = view.findViewById(R.id.categoryLock)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<CategoryResponse>() {
            // Categories count as the same item when their ids match; content changes are found
            // through equals.
            override fun areItemsTheSame(oldItem: CategoryResponse, newItem: CategoryResponse) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: CategoryResponse, newItem: CategoryResponse) = oldItem == newItem
        }
    }
}
