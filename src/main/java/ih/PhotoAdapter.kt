/*
 * Shows photo URIs as centre-cropped images loaded with Glide. The class is open so it can be
 * subclassed.
 */
package ih

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quasarix.ai.R

/** A row of photos. */
open class PhotoAdapter : ListAdapter<Uri, PhotoAdapter.ViewHolder>(UriDiff) {

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_flow_photo, parent, false) as ImageView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(holder.image).load(getItem(position)).centerCrop().into(holder.image)
    }

    object UriDiff : DiffUtil.ItemCallback<Uri>() {
        /**
         * URIs are compared by equality, so a repeated URI counts as the same item.
         */
        override fun areItemsTheSame(oldItem: Uri, newItem: Uri) = oldItem == newItem
        override fun areContentsTheSame(oldItem: Uri, newItem: Uri) = oldItem == newItem
    }
}
