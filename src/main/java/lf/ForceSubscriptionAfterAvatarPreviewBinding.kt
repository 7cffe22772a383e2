/*
 * Finds the picture and style lists and the close and continue buttons of the preview screen.
 * Setting state ties the progress view and the continue button to the loading flag.
 */
package lf

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import ng.AvatarGenerationState

/** Binding of layout force_subscription_after_avatar_preview; [state] shows the generation's loading state. */
class ForceSubscriptionAfterAvatarPreviewBinding private constructor(private val rootView: View) : ViewBinding {

    val picturesRecycler: RecyclerView = rootView.findViewById(R.id.picturesRecycler)
    val stylesRecycler: RecyclerView = rootView.findViewById(R.id.stylesRecycler)
    val closeButton: View = rootView.findViewById(R.id.closeButton)
    val continueButton: View = rootView.findViewById(R.id.continueButton)
    private val progress: View = rootView.findViewById(R.id.progress)

    var state: AvatarGenerationState? = null
        set(value) {
            field = value
            progress.visibility = if (value?.isLoading == true) View.VISIBLE else View.GONE
            // Continue is disabled only while isLoading is true, so it is always enabled exactly
            // when progress is hidden. A null state leaves it enabled.
            continueButton.isEnabled = value?.isLoading != true
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = ForceSubscriptionAfterAvatarPreviewBinding(view)
    }
}
