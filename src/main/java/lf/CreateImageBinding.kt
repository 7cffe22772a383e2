/*
 * Finds the views of the create-image screen. Setting state copies the prompt into the edit field,
 * and from that one value it recomputes the visibility of progress, retry, upgrade and clear and
 * whether Create is enabled. The prompt is written back only when it differs from the text already
 * shown.
 */
package lf

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import ci.CreateImageState
import com.quasarix.ai.R
import jf.ResourceStatus

/** Binding of layout fragment_create; [state] shows the prompt, loading, error and upgrade states. */
class CreateImageBinding private constructor(private val rootView: View) : ViewBinding {

    val editTextPrompt: EditText = rootView.findViewById(R.id.editTextPrompt)
    val styleList: RecyclerView = rootView.findViewById(R.id.styleList)
    val categoryGrid: RecyclerView = rootView.findViewById(R.id.categoryGrid)
    val clearButton: View = rootView.findViewById(R.id.clearButton)
    val createButton: View = rootView.findViewById(R.id.createButton)
    val retryButton: View = rootView.findViewById(R.id.retryButton)
    val upgradeButton: View = rootView.findViewById(R.id.upgradeButton)
    private val progress: View = rootView.findViewById(R.id.progress)

    var state: CreateImageState? = null
        set(value) {
            field = value
            val text = value?.promptText.orEmpty()
            // Comparing first keeps a state that echoes the user's own typing from resetting the
            // field and moving the cursor.
            if (editTextPrompt.text.toString() != text) {
                editTextPrompt.setText(text)
                // This puts the cursor after the last character, for example at index 5 for
                // "hello".
                editTextPrompt.setSelection(text.length)
            }
            progress.visibility = if (value?.status == ResourceStatus.LOADING) View.VISIBLE else View.GONE
            retryButton.visibility = if (value?.status == ResourceStatus.ERROR) View.VISIBLE else View.GONE
            // Upgrade shows only when premium is offered and the user does not have it. A null
            // state hides it.
            upgradeButton.visibility = if (value != null && value.isPremiumEnabled && !value.isPremium) View.VISIBLE else View.GONE
            // Clear follows emptiness, not blankness, so a prompt of only spaces still shows it.
            clearButton.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
            // Create needs a loaded screen and non-blank text. For example, SUCCESS with "  "
            // stays disabled, and so does LOADING with any text.
            createButton.isEnabled = value?.status == ResourceStatus.SUCCESS && text.isNotBlank()
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = CreateImageBinding(view)
    }
}
