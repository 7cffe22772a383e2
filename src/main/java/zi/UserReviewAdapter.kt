/*
 * Renders each scroll item as one TextView row, either a review with its author or a feature line.
 * submitItems swaps the list and redraws every row.
 */
package zi

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R
import javax.inject.Inject

/** The scroll paywall's carousel: a review with its author, or a feature. */
class UserReviewAdapter @Inject constructor() : RecyclerView.Adapter<UserReviewAdapter.ViewHolder>() {

    private var items: List<SubscriptionScrollItem> = emptyList()

    fun submitItems(items: List<SubscriptionScrollItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_scroll, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.text.context
        // A review wins when both are set; with neither, the text is null and the row shows empty.
        holder.text.text = item.reviewItem?.let { "${context.getString(it.text)}\n${context.getString(it.author)}" }
            ?: item.landingItem?.let { context.getString(it.text) }
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
