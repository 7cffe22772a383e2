package adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import javax.inject.Inject

/**
 * Home's component feed. A tap on a component reports it as a card: the code tells no component
 * kinds apart, so nothing raises the banner, tile, collection and see-all listeners.
 */
class HomeComponentsAdapter @Inject constructor() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var components = emptyList<HomeComponent>()
    private var selectedIndex = RecyclerView.NO_POSITION
    private var onCardClick: (HomeComponent) -> Unit = {}

    fun setOnCardClick(listener: (HomeComponent) -> Unit) {
        onCardClick = listener
    }

    fun setOnBannerClick(listener: (HomeComponent) -> Unit) = Unit

    fun setOnTileClick(listener: (HomeComponent) -> Unit) = Unit

    fun setOnCollectionUpdate(listener: (HomeComponent, Boolean) -> Unit) = Unit

    fun setOnSeeAllClick(listener: (String?, Boolean, String?) -> Unit) = Unit

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    /** Shows [list], then calls [onSubmitted]. */
    fun submitComponents(list: List<HomeComponent>, onSubmitted: () -> Unit) {
        components = list
        notifyDataSetChanged()
        onSubmitted()
    }

    override fun getItemCount() = components.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.isSelected = position == selectedIndex
        holder.itemView.setOnClickListener { onCardClick(components[position]) }
    }
}
