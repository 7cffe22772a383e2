/*
 * Holds one style row's views: a photo list that the caller sets up, and a private title text.
 * inflate inflates the layout into parent, attaching it only when asked, and then passes the view
 * to bind, which looks up both children.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import avataritem.AvatarGenerateTitleItem
import com.quasarix.ai.R

/** Binding of layout avatar_generate_result: one style of a pack, its title and its photos. */
class AvatarGenerateResultBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerPhotos: RecyclerView = rootView.findViewById(R.id.recyclerPhotos)
    private val titleText: TextView = rootView.findViewById(R.id.titleText)

    fun setTitleItem(item: AvatarGenerateTitleItem?) {
        // A null item clears the title rather than leaving the previous style's text.
        titleText.text = item?.title
    }

    override fun getRoot() = rootView

    /**
     * Nothing is ever pending, because setTitleItem writes its view immediately.
     */
    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = AvatarGenerateResultBinding(view)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.avatar_generate_result, parent, attachToParent))
    }
}
