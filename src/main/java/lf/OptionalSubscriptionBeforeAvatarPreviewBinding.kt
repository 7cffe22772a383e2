/*
 * Wraps the preview step's lists and buttons. Each state assignment derives a busy flag, an
 * offered flag and a price line, then applies them to the progress view, the subscribe button and
 * the price text.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import uistate.PreviewState

/** Binding of layout optional_subscription_before_avatar_preview; [state] shows the price and the purchase's progress. */
class OptionalSubscriptionBeforeAvatarPreviewBinding private constructor(private val rootView: View) : ViewBinding {

    val picturesRecycler: RecyclerView = rootView.findViewById(R.id.picturesRecycler)
    val stylesRecycler: RecyclerView = rootView.findViewById(R.id.stylesRecycler)
    val subscribeButton: View = rootView.findViewById(R.id.subscribeButton)
    val skipButton: View = rootView.findViewById(R.id.skipButton)
    private val progress: View = rootView.findViewById(R.id.progress)
    private val priceText: TextView = rootView.findViewById(R.id.priceText)

    var state: PreviewState? = null
        set(value) {
            field = value
            // Either flag alone is enough to show progress.
            val busy = value?.inProgress == true || value?.isFormUrlLoading == true
            progress.visibility = if (busy) View.VISIBLE else View.GONE
            val offered = value?.storeProduct != null || value?.zotloPackage != null
            // Subscribe needs a product from either source, no work underway and no finished
            // purchase; for example, a store product with inProgress true stays disabled.
            subscribeButton.isEnabled = offered && !busy && value?.isPurchased != true
            // The store product's formatted price wins. Otherwise zotloPackage with price 9.99 and
            // currency USD gives "9.99 USD", and with neither the text is cleared.
            priceText.text = value?.storeProduct?.price?.formatted
                ?: value?.zotloPackage?.let { "${it.price} ${it.currency}" }
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = OptionalSubscriptionBeforeAvatarPreviewBinding(view)
    }
}
