/*
 * Binds media items to rows of image and title, loading each image through Glide tied to its row's
 * view. submitList swaps the whole list and redraws every row.
 */
package xd

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.dataStore.MediaItem
import javax.inject.Inject

/** The dynamic paywall's media carousel: each item's picture and title. */
class DynamicPaywallMediaAdapter @Inject constructor() : RecyclerView.Adapter<DynamicPaywallMediaAdapter.ViewHolder>() {

    private var items: List<MediaItem> = emptyList()

    fun submitList(items: List<MediaItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    /** Lets go of the media when the carousel's view goes; the next view submits them again. */
    fun release() = submitList(emptyList())

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic_paywall_media, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // A null title shows as empty text.
        holder.title.text = item.title
        Glide.with(holder.image).load(item.imageUrl).into(holder.image)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.mediaImage)
        val title: TextView = view.findViewById(R.id.mediaTitle)
    }
}
