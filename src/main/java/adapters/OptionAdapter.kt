/*
 * Binds each `Option`'s title and media into an `item_onboarding_carousel` row. The list is fixed
 * at construction and no method replaces it, so showing other options needs a new adapter.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.onboarding.Option

/** One row of the options carousel: each option's picture and title; both rows (isTop) look alike. */
class OptionAdapter(
    private val items: List<Option>,
    isTop: Boolean,
) : RecyclerView.Adapter<OptionAdapter.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_onboarding_carousel, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = items[position]
        holder.title.text = option.title
        // `Glide.with(view)` ties the load to the view. `into` on a recycled holder's image
        // replaces that image's earlier request, so a reused row does not show the old picture.
        Glide.with(holder.image).load(option.media).into(holder.image)
    }

    /**
     * Finds both views once per holder, so rebinding only sets text and image.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.carouselImage)
        val title: TextView = view.findViewById(R.id.carouselTitle)
    }
}
