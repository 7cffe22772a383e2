/*
 * Finds the second subscription screen's views and renders a SubscriptionState into them: the
 * picture, two plan labels and the auto-renew switch's visibility. The buttons and switch are
 * public so listeners can be attached elsewhere. Everything else changes only through state.
 */
package databinding

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import core.SubscriptionState

/** Binding of layout subscription_second; [state] shows the picture, the two plans with their prices and the switch. */
class SubscriptionSecondBinding private constructor(private val rootView: View) : ViewBinding {

    val dismissButton: View = rootView.findViewById(R.id.dismissButton)
    val purchaseButton: View = rootView.findViewById(R.id.purchaseButton)
    val termsButton: View = rootView.findViewById(R.id.termsButton)
    val privacyButton: View = rootView.findViewById(R.id.privacyButton)
    val autoRenewSwitch: CompoundButton = rootView.findViewById(R.id.autoRenewSwitch)
    private val imageView: ImageView = rootView.findViewById(R.id.imageView)
    /**
     * Plan labels in product order: products[0] goes to firstPlan and products[1] to secondPlan;
     * any further products are not shown.
     */
    private val plans: List<TextView> = listOf(rootView.findViewById(R.id.firstPlan), rootView.findViewById(R.id.secondPlan))

    var state: SubscriptionState? = null
        set(value) {
            field = value
            Glide.with(imageView).load(value?.imageUri).into(imageView)
            plans.forEachIndexed { index, plan ->
                val product = value?.products?.getOrNull(index)
                plan.text = product?.let { rootView.context.getString(R.string.subscription_plan, it.title, it.price.formatted) }
                // The label is selected when its product equals the state's selectedProduct.
                plan.isSelected = product != null && product == value?.selectedProduct
            }
            // Only a non-null state changes the switch, so setting state to null keeps its last
            // visibility.
            value?.let { autoRenewSwitch.visibility = if (it.fromOnboarding) View.VISIBLE else View.GONE }
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = SubscriptionSecondBinding(view)
    }
}
