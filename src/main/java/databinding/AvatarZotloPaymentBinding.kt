/*
 * Exposes the card form for the caller to drive and keeps the progress view private. handleEvent
 * is the only code here that changes the progress view's visibility.
 */
package databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import com.quasarix.ai.ui.common.view.creditCard.CreditCardPaymentFormView
import state.PaymentEvent

/** Binding of layout avatar_zotlo_payment: the card form, with a progress while the pack is being made. */
class AvatarZotloPaymentBinding private constructor(private val rootView: View) : ViewBinding {

    val paymentForm: CreditCardPaymentFormView = rootView.findViewById(R.id.paymentForm)
    private val progress: View = rootView.findViewById(R.id.progress)

    fun handleEvent(event: PaymentEvent?) {
        // A null event, or one that is not loading, hides the progress. Each event therefore sets
        // the visibility afresh rather than toggling it.
        progress.visibility = if (event?.isLoading == true) View.VISIBLE else View.GONE
    }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = AvatarZotloPaymentBinding(view)
    }
}
