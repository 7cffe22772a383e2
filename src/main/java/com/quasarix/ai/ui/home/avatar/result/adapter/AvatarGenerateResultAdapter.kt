/*
 * Shows a list of titled sections, each holding a two-column grid of generated avatar photos. The
 * outer ListAdapter diffs sections with the diff callback, and each view holder builds its nested
 * grid adapter once and refills it on every bind. Every nested grid draws views from one pool, and
 * photo taps from any grid reach the single listener set through setPhotoClickListener.
 */
package com.quasarix.ai.ui.home.avatar.result.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import avataritem.AvatarGenerateTitleItem
import avatarphotos.AvatarGenerateResultPhotosAdapter
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGenerateInfoResponse
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGenerateResultDiffCallback
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGeneratedPhotos
import databinding.AvatarGenerateResultBinding
import javax.inject.Inject

class AvatarGenerateResultAdapter @Inject constructor() :
        ListAdapter<AvatarGenerateInfoResponse, AvatarGenerateResultAdapter.AvatarGenerateItemViewHolder>(
                AvatarGenerateResultDiffCallback()
        ) {
    /**
     * Created once per adapter instance; onCreateViewHolder attaches every holder's grid to it.
     */
    val recycledViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()


    /**
     * Read when a photo is tapped, not when the row is bound, so a listener set after binding
     * still gets taps; while it is null, taps are ignored.
     */
    private var photoClickListener: ((AvatarGeneratedPhotos) -> Unit)? = null

    fun setPhotoClickListener(listener: (AvatarGeneratedPhotos) -> Unit) {
        this.photoClickListener = listener
    }

    override fun onBindViewHolder(holder: AvatarGenerateItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): AvatarGenerateItemViewHolder {

        val binding: AvatarGenerateResultBinding = AvatarGenerateResultBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
        )
        val viewHolder =
                AvatarGenerateItemViewHolder(
                        parent.context,
                        binding,
                )

        // all nested photo grids share one view pool
        viewHolder.binding.recyclerPhotos.setRecycledViewPool(recycledViewPool)
        return viewHolder

    }


    inner class AvatarGenerateItemViewHolder(
            val context: Context,
            val binding: AvatarGenerateResultBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs once per holder, so the grid adapter outlives rebinding and bind only swaps its
         * data.
         */
        init {
            (binding.recyclerPhotos).run {
                adapter = AvatarGenerateResultPhotosAdapter()

                // the nested grid does not scroll on its own
                layoutManager = object : GridLayoutManager(context, 2) {
                    override fun canScrollHorizontally() = false

                    override fun canScrollVertically() = false
                }
            }
        }

        fun bind(generateAvatar: AvatarGenerateInfoResponse) {

            binding.setTitleItem(AvatarGenerateTitleItem(generateAvatar.title))
            // Applies the binding now rather than on the next frame, so a recycled row does not
            // briefly show the previous title.
            binding.executePendingBindings()

            // A section with null photos gets an empty grid, which clears photos left over from
            // the holder's previous item.
            val itemList = generateAvatar.photos ?: emptyList()
            (binding.recyclerPhotos.adapter as AvatarGenerateResultPhotosAdapter).apply {
                setPhotos(itemList)

                // Registered again on every bind; the lambda only forwards to the adapter-level
                // listener.
                setOnPhotoClick { photo->
                    photoClickListener?.invoke(photo)
                }

            }


        }
    }
}
