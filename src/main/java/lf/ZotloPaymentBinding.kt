/*
 * Wraps the card payment include and exposes the card form for callers. Each state assignment
 * stores the value and shows progress only while loading. A null state hides progress with GONE,
 * so it takes no layout space.
 */
package lf

import android.view.View
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import com.quasarix.ai.ui.common.view.creditCard.CreditCardPaymentFormView
import zg.PaymentState

/** Binding of layout inc_zotlo_payment; [state] shows the card form's loading. */
class ZotloPaymentBinding private constructor(private val rootView: View) : ViewBinding {

    val creditCardForm: CreditCardPaymentFormView = rootView.findViewById(R.id.creditCardForm)
    private val progress: View = rootView.findViewById(R.id.progress)

    var state: PaymentState? = null
        set(value) {
            field = value
            progress.visibility = if (value?.loading == true) View.VISIBLE else View.GONE
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = ZotloPaymentBinding(view)
    }
}
