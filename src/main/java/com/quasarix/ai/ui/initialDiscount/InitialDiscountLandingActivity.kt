/*
 * Shows a discount offer built from the intent arguments and turns view-model events into
 * navigation and billing calls. onCreate registers every observer before loadArguments runs,
 * because loading can raise the product pair or an error event at once. A purchase takes this
 * path: button tap, selectProduct, selectedProductLiveData, then rcBillingHelper.purchase, whose
 * callbacks report back to the view model. The error event leads to the home screen and the
 * completion event leads to the paywall, and either one finishes this activity.
 */
package com.quasarix.ai.ui.initialDiscount

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import cf.RcBillingHelper
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeArguments
import dagger.hilt.android.AndroidEntryPoint
import base.BaseActivity
import ff.createHomeIntent
import ff.createPaywallIntent
import ff.observe as observeEvent
import ff.observeNonNull
import javax.inject.Inject
import lf.InitialDiscountLandingBinding

@AndroidEntryPoint
class InitialDiscountLandingActivity : BaseActivity<InitialDiscountLandingBinding>() {
    @Inject
    lateinit var rcBillingHelper: RcBillingHelper

    companion object {
        private const val INTENT_ARGUMENTS = "InitialDiscountArguments"
    }

    private val viewModel by viewModels<InitialDiscountLandingViewModel>()
    private val backPressCallback = BackPressCallback()

    override fun getLayoutId(): Int {
        return R.layout.initial_discount_landing
    }

    private fun bindClickListeners() {
        binding.purchaseButton.setOnClickListener(this::onPurchaseClicked)
        binding.dismissButton.setOnClickListener(this::onDismissClicked)
    }

    private fun onPurchaseClicked(view: View) {
        // productPair is null until the products load. selectProduct ignores null, so a tap before
        // that point does nothing.
        viewModel.selectProduct(binding.productPair?.first)
    }

    private fun onDismissClicked(view: View) {
        // Dismissing reuses the error event, so it takes the same route home as a failed product
        // load.
        viewModel.emitErrorEvent()
    }

    private fun loadArguments() {
        // Without the extra there is nothing to show, so the screen closes at once.
        if (!intent.hasExtra(INTENT_ARGUMENTS)) {
            finish()
            return
        }

        // The typed getParcelableExtra overload exists only from API 33 (TIRAMISU). Older versions
        // use the untyped call with a safe cast.
        val arguments = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(INTENT_ARGUMENTS, InitialDiscountArguments::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(INTENT_ARGUMENTS) as? InitialDiscountArguments
        }

        viewModel.loadProducts(arguments!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to this activity's lifecycle and enabled from the start, the callback swallows back
        // presses. The user therefore leaves through the buttons or the event routes instead.
        onBackPressedDispatcher.addCallback(this, backPressCallback)

        bindClickListeners()

        viewModel.productsLiveData.observeNonNull(this) { products ->
            binding.productPair = products
            binding.executePendingBindings()
        }
        viewModel.errorLiveData.observeEvent(this) { _: Any? ->
            startActivity(createHomeIntent(this).apply {
                // Tells the home screen that the notification discount has already been shown.
                putExtra("HomeArguments", HomeArguments(isNotificationDiscountShown = true))
            })
            finish()
        }
        viewModel.purchaseCompletedLiveData.observeEvent(this) { _: Any? ->
            startActivity(createPaywallIntent(this))
            finish()
        }

        // Each non-null product starts a billing flow. Both outcomes go back to the view model
        // together with the product, which it needs for analytics and routing.
        viewModel.selectedProductLiveData.observeNonNull(this) { product ->
            rcBillingHelper.purchase(
                activity = this,
                product = product,
                onError = { viewModel.onPurchaseError(it, product) },
                onSuccess = { purchase, purchaserInfo ->
                    viewModel.onProductPurchased(purchase, purchaserInfo, product)
                }
            )
        }

        loadArguments()
    }

    private class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // do nothing
        }
    }
}
