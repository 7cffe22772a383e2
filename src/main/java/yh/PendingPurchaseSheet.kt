/*
 * A bottom sheet bound to two ViewModels. UnpaidAvatarBottomSheetDialogViewModel, scoped to this
 * sheet, supplies the product. The activity's HomeViewModel runs the purchase, so the buy goes
 * through a ViewModel that outlives the sheet. The view shows the product's title and formatted
 * price, and a static flag reports whether a sheet's view exists.
 */
package yh

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import com.quasarix.ai.ui.home.avatar.unpaid.dialog.UnpaidAvatarBottomSheetDialogViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observeNonNull

/** The unpaid task's store purchase: the flow's product with its price, to buy; it closes when the store has no such product. */
@AndroidEntryPoint
class PendingPurchaseSheet : BottomSheetDialogFragment() {

    private val viewModel: UnpaidAvatarBottomSheetDialogViewModel by viewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.pending_purchase_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isActive spans from view creation to view destruction, not the dialog's whole life.
        isActive = true
        val buyButton = view.findViewById<TextView>(R.id.buyButton)
        // Each state rebinds the text and the click handler, so the button buys the last product
        // shown.
        viewModel.state.observeNonNull(viewLifecycleOwner) { state ->
            val product = state.storeProduct
            view.findViewById<TextView>(R.id.productText).text = product.title
            buyButton.text = getString(R.string.unpaid_avatar_buy_price, product.price.formatted)
            buyButton.setOnClickListener { homeViewModel.purchase(product) }
        }
        // Any event at all dismisses the sheet; its value is not read.
        viewModel.events.observe(viewLifecycleOwner) { dismiss() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isActive = false
    }

    companion object {
        /** True while a sheet is showing. */
        var isActive = false
            private set

        fun create() = PendingPurchaseSheet()
    }
}
