/*
 * Finds the views of the optional email step. Setting state copies the email into the edit field,
 * and the buttons are left for the caller.
 */
package lf

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import ig.EmailState

/** Binding of layout fragment_optional_subscription_before_avatar_email; [state] shows the email. */
class FragmentOptionalSubscriptionBeforeAvatarEmailBinding private constructor(private val rootView: View) : ViewBinding {

    val buttonContinue: Button = rootView.findViewById(R.id.buttonContinue)
    val editTextEmail: EditText = rootView.findViewById(R.id.editTextEmail)
    val buttonClose: View = rootView.findViewById(R.id.buttonClose)
    val buttonSkip: View = rootView.findViewById(R.id.buttonSkip)

    var state: EmailState? = null
        set(value) {
            field = value
            val email = value?.email.orEmpty()
            // A null state or null email shows an empty field. The text is replaced only when it
            // differs, so the user's own typing echoed back does not reset the field or its
            // cursor.
            if (editTextEmail.text.toString() != email) editTextEmail.setText(email)
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentOptionalSubscriptionBeforeAvatarEmailBinding(view)
    }
}
