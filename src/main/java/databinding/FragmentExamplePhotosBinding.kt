/*
 * Looks up both photo lists, the back button, the select area and three private views once.
 * Assigning state runs the setter, which rewrites all three private views, so assigning the same
 * value again redraws them.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import uistate.AvatarPhotosUiState

/** Binding of layout fragment_example_photos; [state] shows the photo count asked for, the example texts and the loading state. */
class FragmentExamplePhotosBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerViewExamplePhotos: RecyclerView = rootView.findViewById(R.id.recyclerViewExamplePhotos)
    val recyclerViewSelectedPhotos: RecyclerView = rootView.findViewById(R.id.recyclerViewSelectedPhotos)
    val buttonBack: View = rootView.findViewById(R.id.buttonBack)
    val frameLayoutSelectPhotos: View = rootView.findViewById(R.id.frameLayoutSelectPhotos)
    private val progress: View = rootView.findViewById(R.id.progress)
    private val photosCountText: TextView = rootView.findViewById(R.id.photosCountText)
    private val exampleTexts: TextView = rootView.findViewById(R.id.exampleTexts)

    var state: AvatarPhotosUiState? = null
        set(value) {
            field = value
            progress.visibility = if (value?.isLoading == true) View.VISIBLE else View.GONE
            // The count comes from targetAvatarPhotosQuantity, formatted through
            // select_photos_quantity; a null state clears the text.
            photosCountText.text = value?.let {
                rootView.context.getString(R.string.select_photos_quantity, it.targetAvatarPhotosQuantity)
            }
            // exampleTexts holds string resource ids, which are resolved here and joined one per
            // line. A null list clears the text, and an empty list leaves it empty.
            exampleTexts.text = value?.exampleTexts?.joinToString("\n") { rootView.context.getString(it) }
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentExamplePhotosBinding(view)
    }
}
