/*
 * Finds the result screen's views once and drives all of them from a single PageState. Buttons the
 * caller wires up are public. The image, prompt, liked mark and progress spinner are private and
 * change only through pageState.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import ji.PageState

/** Binding of layout fragment_result; [pageState] shows the picture, its prompt and the actions it allows. */
class ResultBinding private constructor(private val rootView: View) : ViewBinding {

    val save: View = rootView.findViewById(R.id.save)
    val share: View = rootView.findViewById(R.id.share)
    val btnDismissExperiment: View = rootView.findViewById(R.id.btnDismissExperiment)
    val btnRetry: View = rootView.findViewById(R.id.btnRetry)
    val btnUpgrade: View = rootView.findViewById(R.id.btnUpgrade)
    private val image: ImageView = rootView.findViewById(R.id.image)
    private val prompt: TextView = rootView.findViewById(R.id.prompt)
    private val liked: View = rootView.findViewById(R.id.liked)
    private val progress: View = rootView.findViewById(R.id.progress)

    var pageState: PageState? = null
        set(value) {
            // The URI check runs before field is replaced, so it compares against the old state;
            // assigning the same URI again, e.g. after only isLiked changes, skips a second Glide
            // load. A null state sets no prompt, shows the spinner, disables save and share, shows
            // upgrade and hides liked.
            if (value?.uri != null && value.uri != field?.uri) Glide.with(image).load(value.uri).into(image)
            field = value
            prompt.text = value?.prompt
            progress.visibility = if (value?.isLoaded == true) View.GONE else View.VISIBLE
            save.isEnabled = value?.isLoaded == true
            share.isEnabled = value?.isLoaded == true
            btnUpgrade.visibility = if (value?.isPremium == true) View.GONE else View.VISIBLE
            liked.visibility = if (value?.isLiked == true) View.VISIBLE else View.GONE
        }

    override fun getRoot() = rootView

    /**
     * Does nothing: every view is already updated when pageState is assigned.
     */
    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = ResultBinding(view)
    }
}
