/*
 * A `ListAdapter` that diffs each submitted `CategoryItem` list with `DIFF` and binds each item's
 * title and image. It keeps the one selected position itself, apart from the list. A tap first
 * checks the loading flag. It then moves the selection, rebinds the old and new rows so they
 * redraw, and reports the new position.
 */
package category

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
import lj.CategoryItem

/** The style categories as a grid of pictures; a tap marks one and hands its position on, unless loading. */
class OnBoardingThirdAdapter : ListAdapter<CategoryItem, OnBoardingThirdAdapter.ViewHolder>(DIFF) {

    /**
     * No-op until `setOnPageSelected` is called.
     */
    private var onPageSelected: (Int) -> Unit = {}
    /**
     * `NO_POSITION` until the first tap.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    private var isLoading = false

    fun setOnPageSelected(listener: (Int) -> Unit) {
        onPageSelected = listener
    }

    /**
     * Triggers no rebind; the flag is read only when a row is tapped.
     */
    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        Glide.with(holder.image).load(item.imageUrl).into(holder.image)
        // Selection shows through the view's selected state, so the item layout's state drawables
        // decide its look.
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener {
            // While loading, a tap changes nothing, not even the selection.
            if (isLoading) return@setOnClickListener
            val previous = selectedPosition
            // Read at tap time rather than from the bound `position`, because the row may have
            // moved since it was bound.
            selectedPosition = holder.bindingAdapterPosition
            // Example: with row 2 selected, a tap on row 5 rebinds row 2 without `isSelected` and
            // row 5 with it.
            notifyItemChanged(previous)
            notifyItemChanged(selectedPosition)
            onPageSelected(selectedPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.categoryImage)
        val title: TextView = view.findViewById(R.id.categoryTitle)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<CategoryItem>() {
            // Rows match by id. Contents are compared with `equals`, so a changed title or image
            // under the same id rebinds in place.
            override fun areItemsTheSame(oldItem: CategoryItem, newItem: CategoryItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: CategoryItem, newItem: CategoryItem) = oldItem == newItem
        }
    }
}
