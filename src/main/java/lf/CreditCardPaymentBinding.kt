/*
 * Finds the card payment web view. Setting viewState hides it while the state reports loading.
 */
package lf

import android.view.View
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import ag.CreditCardViewState
import com.quasarix.ai.R

/** Binding of layout credit_card_payment; [viewState] hides the form while its first page loads. */
class CreditCardPaymentBinding private constructor(private val rootView: View) : ViewBinding {

    val web: WebView = rootView.findViewById(R.id.web)

    var viewState: CreditCardViewState? = null
        set(value) {
            field = value
            // INVISIBLE rather than GONE keeps the web view's space in the layout while it loads.
            // A null state shows it.
            web.visibility = if (value?.isLoading == true) View.INVISIBLE else View.VISIBLE
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = CreditCardPaymentBinding(view)
    }
}
