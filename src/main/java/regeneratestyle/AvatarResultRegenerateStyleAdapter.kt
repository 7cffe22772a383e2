/*
 * Binds each string in the submitted list to one ImageView, loaded by Glide. The item layout's
 * root must be an ImageView, since onCreateViewHolder casts the inflated view to it.
 */
package regeneratestyle

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import javax.inject.Inject

/** A strip of one picture per style of the pack, above the regenerate button. */
class AvatarResultRegenerateStyleAdapter @Inject constructor() :
    ListAdapter<String, AvatarResultRegenerateStyleAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_avatar_photo, parent, false) as ImageView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(holder.image).load(getItem(position)).into(holder.image)
    }

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<String>() {
            // Strings are their own identity. Two equal strings in one list count as the same
            // item, and a changed string is a remove plus an insert, not an update.
            override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
            override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        }
    }
}
