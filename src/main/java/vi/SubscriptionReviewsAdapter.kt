/*
 * Shows each review page as one TextView row holding its text and author. setItems swaps the whole
 * list and redraws every row, with no diffing.
 */
package vi

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R
import javax.inject.Inject

/** The full-access timeline's reviews carousel. */
class SubscriptionReviewsAdapter @Inject constructor() : RecyclerView.Adapter<SubscriptionReviewsAdapter.ViewHolder>() {

    private var items: List<TimelinePage> = emptyList()

    fun setItems(items: List<TimelinePage>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_scroll, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.text.context
        // The review text comes first and the author on the line below, both read from string
        // resources.
        holder.text.text = "${context.getString(items[position].text)}\n${context.getString(items[position].author)}"
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
