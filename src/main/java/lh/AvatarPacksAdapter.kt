/*
 * Feeds a RecyclerView with avatar packs. setItems replaces the whole list and redraws every row.
 * onBindViewHolder fills a row's cover, title and state text and wires both click handlers to the
 * current listeners, which start as no-ops.
 */
package lh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import domain.AvatarPack

/** The user's avatar packs: cover, size and state; a tap opens a pack, the action button acts on it. */
class AvatarPacksAdapter : RecyclerView.Adapter<AvatarPacksAdapter.ViewHolder>() {

    private var items: List<AvatarPack> = emptyList()
    private var onPackClick: (AvatarPack, Int) -> Unit = { _, _ -> }
    private var onPackAction: (AvatarPack, Int) -> Unit = { _, _ -> }

    fun setItems(packs: List<AvatarPack>) {
        items = packs
        notifyDataSetChanged()
    }

    fun setOnPackClickListener(listener: (AvatarPack, Int) -> Unit) {
        onPackClick = listener
    }

    fun setOnPackActionListener(listener: (AvatarPack, Int) -> Unit) {
        onPackAction = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_avatar_pack, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pack = items[position]
        val context = holder.itemView.context
        holder.title.text = context.getString(R.string.avatar_pack_title, pack.quantity)
        holder.state.text = context.getString(
            when {
                !pack.paid -> R.string.avatar_pack_unpaid
                pack.state.isCompleted -> R.string.avatar_pack_completed
                else -> R.string.avatar_pack_in_progress
            }
        )
        // Glide ties the load to the cover view, so a recycled row's earlier request is replaced
        // by this one.
        Glide.with(holder.cover).load(pack.coverImage).into(holder.cover)
        holder.actionButton.visibility = if (pack.paid) View.GONE else View.VISIBLE
        // A disabled row ignores taps, so the click listener below fires only for packs whose
        // state is clickable.
        holder.itemView.isEnabled = pack.state.isTaskClickable
        // The position is read at tap time rather than bind time, so it follows later moves, but
        // it can be NO_POSITION if the row was just removed.
        holder.itemView.setOnClickListener { onPackClick(pack, holder.bindingAdapterPosition) }
        holder.actionButton.setOnClickListener { onPackAction(pack, holder.bindingAdapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.packCover)
        val title: TextView = view.findViewById(R.id.packTitle)
        val state: TextView = view.findViewById(R.id.packState)
        val actionButton: View = view.findViewById(R.id.packActionButton)
    }
}
