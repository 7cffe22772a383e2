/*
 * Checks the billing helper the app gets through a Hilt entry point, with purchases answered by
 * whatever store PlayStoreStandIn.current holds. The purchase tests record what their callbacks
 * receive and idle the main looper before asserting, so that callbacks posted to it have run. The
 * store is held in a static, so a cancelling store that a test installs stays in place until the
 * @After method puts a fresh default back.
 */
package cf

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.ui.onBoarding.OnBoardingActivity
import com.quasarix.ai.ui.onBoarding.OnBoardingViewModel
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.store.PlayStoreStandIn
import utils.SubscriptionChecker

@RunWith(RobolectricTestRunner::class)
class RcBillingHelperTest {

    @get:Rule
    val backend = BackendRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Resolved on each access through the SubscriptionChecker.Billing entry point, so every use
     * gets what the app's Hilt component provides.
     */
    private val helper get() =
        EntryPointAccessors.fromApplication(app, SubscriptionChecker.Billing::class.java).rcBillingHelper()

    /**
     * Every purchase goes straight to onError with PurchaseCancelledError, and onSuccess is never
     * called.
     */
    private fun cancellingStore() = object : PlayStoreStandIn() {
        override fun purchase(
            product: StoreProduct,
            onError: (PurchasesError) -> Unit,
            onSuccess: (StoreTransaction, CustomerInfo) -> Unit
        ) = onError(PurchasesError(PurchasesErrorCode.PurchaseCancelledError))
    }

    /**
     * Without this reset, a cancelling store from one test would answer the next test's purchases.
     */
    @After
    fun restoreTheStore() {
        PlayStoreStandIn.current = PlayStoreStandIn()
    }

    @Test
    fun findsAProductByItsIdAndNoneForAnUnknownId() {
        assertEquals("quasarix.monthly", helper.findProduct("quasarix.monthly")?.id)
        // An id the store does not list gives null, not an exception.
        assertNull(helper.findProduct("quasarix.unknown"))
    }

    @Test
    fun aPurchaseIsAnsweredUnpaid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var error: PurchasesError? = null
        helper.purchase(
            activity,
            helper.findProduct("quasarix.yearly")!!,
            onError = { error = it },
            onSuccess = { _, _ -> fail("the store charged") }
        )
        // Without idling, the callbacks posted to the main looper have not run, error is still
        // null and error!! throws.
        shadowOf(Looper.getMainLooper()).idle()
        // The default store fails the purchase with a code other than a cancel.
        assertNotEquals(PurchasesErrorCode.PurchaseCancelledError, error!!.code)
    }

    @Test
    fun onboardingShowsAStoreErrorButNotACancel() {
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(activity)[OnBoardingViewModel::class.java]
        val product = helper.findProduct("quasarix.yearly.trial")

        viewModel.onProductSelected(product)
        shadowOf(Looper.getMainLooper()).idle()
        // The first selection uses the default store, and the onboarding screen shows its failure
        // as this toast.
        assertEquals("The store is not available: quasarix.yearly.trial was not bought", ShadowToast.getTextOfLatestToast())

        // Clears the recorded toasts so that the count below sees only what follows the cancel.
        ShadowToast.reset()
        PlayStoreStandIn.current = cancellingStore()
        viewModel.onProductSelected(product)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun aCancelGoesToOnCancelWhereOneIsGiven() {
        PlayStoreStandIn.current = cancellingStore()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var cancelled = false
        // This overload takes onCancel first, then onError and onSuccess; a cancel must reach
        // onCancel alone.
        helper.purchase(
            activity,
            helper.findProduct("quasarix.yearly")!!,
            { cancelled = true },
            { fail("a cancel reached onError") },
            { _, _ -> fail("the store charged") }
        )
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, cancelled)
    }

    @Test
    fun theUserIsNotPremium() {
        // runBlocking waits for the suspending refresh, which reports not premium, and
        // SubscriptionChecker must agree afterwards.
        assertFalse(runBlocking { helper.refreshPremium() })
        assertFalse(SubscriptionChecker.isSubscribed(app))
    }
}
