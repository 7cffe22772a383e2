/*
 * Wraps the card payment screen for an unpaid avatar and keeps no state. bindState only sets the
 * progress view from the state's loading flag: it shows when the flag is true and is removed from
 * layout when the flag is false or the state is null. The card form is used directly by callers.
 */
package lf

import android.view.View
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import com.quasarix.ai.ui.common.view.creditCard.CreditCardPaymentFormView
import zh.PaymentUiState

/** Binding of layout unpaid_avatar_zotlo_payment: the card form and its loading. */
class UnpaidAvatarZotloPaymentBinding private constructor(private val rootView: View) : ViewBinding {

    val creditCardForm: CreditCardPaymentFormView = rootView.findViewById(R.id.creditCardForm)
    private val progress: View = rootView.findViewById(R.id.progress)

    fun bindState(state: PaymentUiState?) {
        progress.visibility = if (state?.loading == true) View.VISIBLE else View.GONE
    }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = UnpaidAvatarZotloPaymentBinding(view)
    }
}
