/*
 * Hand-written view binding for the paywall. It looks up six views once when `bind` constructs it,
 * and `setUiState` pushes each `PaywallUiState` straight into those views.
 */
package B9

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import lf.showPlan
import me.relex.circleindicator.CircleIndicator2
import wd.PaywallUiState

/** Binding of layout fragment_dynamic_paywall; [setUiState] shows both products, the chosen one and the button's text. */
class PaywallBinding private constructor(private val rootView: View) : ViewBinding {

    val mediaCarousel: RecyclerView = rootView.findViewById(R.id.mediaCarousel)
    val indicator: CircleIndicator2 = rootView.findViewById(R.id.indicator)
    val buttonClose: View = rootView.findViewById(R.id.buttonClose)
    val buttonContinue: TextView = rootView.findViewById(R.id.buttonContinue)
    val cardViewProductFirst: TextView = rootView.findViewById(R.id.cardViewProductFirst)
    val cardViewProductSecond: TextView = rootView.findViewById(R.id.cardViewProductSecond)

    fun setUiState(state: PaywallUiState) {
        // `getOrNull` hands `showPlan` a null product when fewer than two exist. A `selectedIndex`
        // other than 0 or 1 marks neither card.
        cardViewProductFirst.showPlan(state.products.getOrNull(0), selected = state.selectedIndex == 0)
        cardViewProductSecond.showPlan(state.products.getOrNull(1), selected = state.selectedIndex == 1)
        // A null `ctaText` falls back to the `paywall_continue` string.
        buttonContinue.text = state.ctaText ?: rootView.context.getString(R.string.paywall_continue)
        // The continue button stays disabled until the terms are accepted.
        buttonContinue.isEnabled = state.termsAccepted
    }

    override fun getRoot() = rootView

    /**
     * Does nothing, since `setUiState` writes to the views directly.
     */
    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = PaywallBinding(view)
    }
}
