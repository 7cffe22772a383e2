/*
 * HomeActivity turns HomeViewModel's single-use events into Android calls. Navigation goes to the
 * graph's controller, close events pop the back stack, and intents are started. Message ids become
 * toasts, and products are bought through RcBillingHelper. The purchase's outcome is fed back to
 * the same view model.
 */
package com.quasarix.ai.ui.home

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import cf.RcBillingHelper
import com.quasarix.ai.R
import dagger.hilt.android.AndroidEntryPoint
import ff.observeNonNull
import javax.inject.Inject
import kotlin.LazyThreadSafetyMode.NONE

/** Home: hosts the home graph and carries out [HomeViewModel]'s navigation, link, message and purchase events. */
@AndroidEntryPoint
class HomeActivity : AppCompatActivity() {

    @Inject
    lateinit var rcBillingHelper: RcBillingHelper

    private val homeViewModel by viewModels<HomeViewModel>()

    /**
     * Found through the NavHostFragment, which exists only after setContentView inflates the
     * layout. The first access must therefore come after it. NONE skips locking because only
     * main-thread observers read it.
     */
    private val navController: NavController by lazy(NONE) {
        (supportFragmentManager.findFragmentById(R.id.navFragment) as NavHostFragment).navController
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any observer fires, since the first navigation event triggers
        // navController's lookup of navFragment.
        setContentView(R.layout.activity_home)
        with(homeViewModel) {
            navigation.observeNonNull(this@HomeActivity) { navController.navigate(it.destId, it.args) }
            closeEvents.observe(this@HomeActivity) { navController.popBackStack() }
            intents.observeNonNull(this@HomeActivity) { startActivity(it) }
            messages.observeNonNull(this@HomeActivity) {
                Toast.makeText(this@HomeActivity, it, Toast.LENGTH_SHORT).show()
            }
            // Billing runs here because it needs the activity. On success the order id, or an
            // empty string, is paired with the product for onPurchaseCompleted. On error
            // onPurchaseFailed clears the dialog and shows a message.
            purchases.observeNonNull(this@HomeActivity) { product ->
                rcBillingHelper.purchase(
                    activity = this@HomeActivity,
                    product = product,
                    onError = { onPurchaseFailed() },
                    onSuccess = { transaction, customerInfo ->
                        onPurchaseCompleted(customerInfo, cf.StoreProduct(product, transaction.orderId.orEmpty()))
                    }
                )
            }
            // Only on a fresh start: after recreation savedInstanceState is non-null and the back
            // stack is restored, so the paywall is not pushed twice. The observers are already
            // attached when it emits.
            if (savedInstanceState == null && intent.getBooleanExtra("openPaywall", false)) openPaywall()
        }
    }
}
