/*
 * Finds the views of the email step. Setting emailState copies the email into the edit field, and
 * the buttons are left for the caller to wire.
 */
package lf

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import ig.EmailState

/** Binding of layout force_subscription_after_avatar_email; [emailState] shows the email. */
class ForceSubscriptionAfterAvatarEmailBinding private constructor(private val rootView: View) : ViewBinding {

    val continueButton: Button = rootView.findViewById(R.id.continueButton)
    val editTextEmail: EditText = rootView.findViewById(R.id.editTextEmail)
    val backButton: View = rootView.findViewById(R.id.backButton)
    val skipButton: View = rootView.findViewById(R.id.skipButton)

    var emailState: EmailState? = null
        set(value) {
            field = value
            val email = value?.email.orEmpty()
            // A null state or null email shows an empty field. The text is replaced only when it
            // differs, so a state built from the user's own typing does not reset the field or its
            // cursor.
            if (editTextEmail.text.toString() != email) editTextEmail.setText(email)
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = ForceSubscriptionAfterAvatarEmailBinding(view)
    }
}
