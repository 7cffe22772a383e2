/*
 * Hosts the onboarding navigation graph and turns the view model's event streams into screen
 * actions. Navigation requests move the nav controller, and a chosen product starts a purchase
 * whose result is handed back to the view model. Errors show a toast, and the finish event opens
 * home and closes this activity.
 */
package com.quasarix.ai.ui.onBoarding

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import cf.RcBillingHelper
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeArguments
import dagger.hilt.android.AndroidEntryPoint
import ff.createHomeIntent
import ff.observe as observeEvent
import ff.observeNonNull
import base.BaseActivity
import javax.inject.Inject
import kotlin.LazyThreadSafetyMode.NONE
import lf.OnBoardingBinding

@AndroidEntryPoint
class OnBoardingActivity : BaseActivity<OnBoardingBinding>() {

    private val viewModel by viewModels<OnBoardingViewModel>()
    override fun getLayoutId() = R.layout.on_boarding

    @Inject
    lateinit var rcBillingHelper: RcBillingHelper

    /**
     * Lazy without locking because it is only read from lifecycle observers on the main thread;
     * the cast fails if the navFragment container is not a NavHostFragment.
     */
    private val navController: NavController by lazy(NONE) {
        (supportFragmentManager.findFragmentById(R.id.navFragment) as NavHostFragment).navController
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.navigation.observeNonNull(this) {
            navigate(navController, it)
        }

        // Each emitted product starts a purchase flow, and both callbacks pass that same product
        // back so the view model can attach it to analytics.
        viewModel.products.observeNonNull(this) { product ->
            rcBillingHelper.purchase(
                activity = this,
                product = product,
                onError = { error ->
                    viewModel.onPurchaseFailed(error, product)
                },
                onSuccess = { purchase, purchaserInfo ->
                    viewModel.onPurchaseSuccess(purchase, purchaserInfo, product)
                }
            )
        }
        viewModel.errorMessages.observeEvent(this) {
            // A null message falls back to the generic error string.
            Toast.makeText(this, it ?: getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show()
        }
        viewModel.homeNavigation.observeEvent(this) {
            startActivity(createHomeIntent(this).apply {
                // Home is asked to show what's new, and this activity is then finished so Back
                // does not return to onboarding.
                putExtra("HomeArguments", HomeArguments(isWhatsNewNeeded = true))
            })
            finish()
        }
        viewModel.dismissNavigation.observeEvent(this) {
            navController.popBackStack()
        }
    }
}
