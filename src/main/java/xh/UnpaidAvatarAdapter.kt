/*
 * Loads each image URL string with Glide into a bare ImageView row. setItems swaps the list and
 * redraws all rows.
 */
package xh

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import javax.inject.Inject

/** The unpaid task's preview images. */
class UnpaidAvatarAdapter @Inject constructor() : RecyclerView.Adapter<UnpaidAvatarAdapter.ViewHolder>() {

    private var items: List<String> = emptyList()

    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_avatar_photo, parent, false) as ImageView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide.with(view) ties the load to that view, and loading into a reused row replaces its
        // earlier request.
        Glide.with(holder.image).load(items[position]).into(holder.image)
    }

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
