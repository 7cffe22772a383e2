/*
 * Shows a list of generated photos, one `ImageView` row each. `setPhotos` replaces the whole list
 * and rebinds every row. Each bind loads `photo.image` with Glide and routes taps to the current
 * listener, passing the photo bound to that row.
 */
package avatarphotos

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGeneratedPhotos

/** The photos of one style of a pack; a tap hands the photo on. */
class AvatarGenerateResultPhotosAdapter : RecyclerView.Adapter<AvatarGenerateResultPhotosAdapter.ViewHolder>() {

    private var photos: List<AvatarGeneratedPhotos> = emptyList()
    /**
     * Taps before `setOnPhotoClick` do nothing.
     */
    private var onPhotoClick: (AvatarGeneratedPhotos) -> Unit = {}

    fun setPhotos(items: List<AvatarGeneratedPhotos>) {
        photos = items
        // Redraws every row, with no diffing.
        notifyDataSetChanged()
    }

    fun setOnPhotoClick(listener: (AvatarGeneratedPhotos) -> Unit) {
        onPhotoClick = listener
    }

    override fun getItemCount() = photos.size

    /**
     * The cast requires `item_avatar_photo`'s root to be an `ImageView`; any other root throws
     * `ClassCastException`.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_avatar_photo, parent, false) as ImageView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val photo = photos[position]
        Glide.with(holder.image).load(photo.image).into(holder.image)
        // The listener property is read at tap time, so a later `setOnPhotoClick` also applies to
        // rows already bound.
        holder.image.setOnClickListener { onPhotoClick(photo) }
    }

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
