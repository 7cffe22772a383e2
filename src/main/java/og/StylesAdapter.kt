/*
 * Shows each chosen avatar style as a row with its name and a centre-cropped picture loaded by
 * Glide. Lists go in through ListAdapter, whose Diff callback matches rows by style id and redraws
 * a row only when the whole AvatarStyle differs.
 */
package og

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
import fg.AvatarStyle
import javax.inject.Inject

/** The styles picked for an avatar pack: picture and name. */
class StylesAdapter @Inject constructor() : ListAdapter<AvatarStyle?, StylesAdapter.ViewHolder>(Diff) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.styleImage)
        val name: TextView = view.findViewById(R.id.styleName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_flow_style, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val style = getItem(position)
        holder.name.text = style?.style
        // Glide ties the request to the image view, so a recycled holder's earlier load is
        // replaced by this one; a null entry binds a null name.
        Glide.with(holder.image).load(style?.image).centerCrop().into(holder.image)
    }

    private object Diff : DiffUtil.ItemCallback<AvatarStyle?>() {
        /**
         * Same id means the same style, so a changed picture or name animates as an update rather
         * than a remove and insert.
         */
        override fun areItemsTheSame(oldItem: AvatarStyle, newItem: AvatarStyle) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: AvatarStyle, newItem: AvatarStyle) = oldItem == newItem
    }
}
