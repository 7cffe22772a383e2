/*
 * Binds style responses to cards showing the style's name, image and selected state. ListAdapter
 * diffs each new list against the old one on a background thread, matching items by id and
 * comparing their contents by equality.
 */
package vh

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
import com.quasarix.ai.data.remote.model.response.avatar.style.AvatarStyleResponse

/** The avatar styles to pick from; a click reports the style's position. */
class AvatarStyleAdapter : ListAdapter<AvatarStyleResponse, AvatarStyleAdapter.ViewHolder>(Diff) {

    /**
     * Starts as a no-op, so clicks before a listener is set do nothing. Holders read this field at
     * click time, so a new listener also reaches rows that already exist.
     */
    private var onItemClick: (Int) -> Unit = {}

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.styleImage)
        val name: TextView = view.findViewById(R.id.styleName)

        init {
            // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) while a row is being
            // removed, and that value is passed on as it is.
            view.setOnClickListener { onItemClick(bindingAdapterPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_flow_style, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val style = getItem(position)
        holder.name.text = style.style
        holder.itemView.isSelected = style.selected
        Glide.with(holder.image).load(style.image).centerCrop().into(holder.image)
    }

    private object Diff : DiffUtil.ItemCallback<AvatarStyleResponse>() {
        /**
         * A style whose id persists is rebound in place when equals reports a change, rather than
         * removed and inserted.
         */
        override fun areItemsTheSame(oldItem: AvatarStyleResponse, newItem: AvatarStyleResponse) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: AvatarStyleResponse, newItem: AvatarStyleResponse) = oldItem == newItem
    }
}
