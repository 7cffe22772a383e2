/*
 * Looks up the list and the retry button once, when the binding is created. The caller sets
 * uiState and then calls render; render only reads uiState, so setting uiState alone changes
 * nothing on screen.
 */
package databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import common.AvatarUiState

/** Binding of layout ai_avatar; [render] shows [uiState]: the list, or retry when loading failed. */
class AiAvatarBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
    val buttonTryAgain: View = rootView.findViewById(R.id.buttonTryAgain)

    var uiState: AvatarUiState? = null

    fun render() {
        // A null state counts as not failed, so before the first state arrives the list is shown
        // and retry stays hidden.
        val failed = uiState?.failed == true
        buttonTryAgain.visibility = if (failed) View.VISIBLE else View.GONE
        recyclerView.visibility = if (failed) View.GONE else View.VISIBLE
    }

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = AiAvatarBinding(view)
    }
}
