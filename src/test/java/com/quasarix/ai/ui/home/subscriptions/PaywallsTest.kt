/*
 * Opens each subscription screen inside HomeActivity and checks the plans it lists and what a
 * purchase attempt leads to. openPaywall writes config entries into the backend before home opens,
 * so the same premium-button tap lands on different fragments. The expired-receipt path instead
 * starts from a choice dialog, and the fifth paywall is reached by navigating directly. A fragment
 * lifecycle callback records every screen the nav host creates, which lets closed() tell that a
 * paywall appeared even after it is gone. Purchase checks end in assertBuyingAnswersUnpaid, which
 * expects the failure toast and HomeViewModel still reporting no premium.
 */
package com.quasarix.ai.ui.home.subscriptions

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.R
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.testing.waitUntil
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.home.HomeViewModel
import com.quasarix.ai.ui.home.subscriptions.expiredReceipt.landing.ExpiredReceiptDiscountLandingFragment
import com.quasarix.ai.ui.home.subscriptions.fifth.SubscriptionFifthFragment
import com.quasarix.ai.ui.home.subscriptions.first.SubscriptionFirstFragment
import com.quasarix.ai.ui.home.subscriptions.fourth.SubscriptionFourthFragment
import com.quasarix.ai.ui.home.subscriptions.fullAccessTimeline.SubscriptionFullAccessTimelineFragment
import com.quasarix.ai.ui.home.subscriptions.second.SubscriptionSecondFragment
import com.quasarix.ai.ui.home.subscriptions.scroll.SubscriptionScrollFragment
import com.quasarix.ai.ui.home.subscriptions.third.SubscriptionThirdFragment
import com.quasarix.ai.ui.home.subscriptions.timeline.SubscriptionTimelineFragment
import com.quasarix.ai.ui.splash.SplashActivity
import of.PreferencesRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import qi.ChoiceDialogFragment

/** Each paywall as home's premium button opens it, with the landing page the backend's config names. */
@RunWith(RobolectricTestRunner::class)
class PaywallsTest {

    @get:Rule
    val backend = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private lateinit var controller: ActivityController<HomeActivity>
    private lateinit var home: HomeActivity
    /**
     * Filled by the callback registered in openHome, in creation order; it keeps fragments that
     * were created and have since been removed.
     */
    private val created = mutableListOf<Fragment>()

    private fun openHome() {
        PreferencesRepository(app).markOnboardingCompleted()
        val splash = shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        var next: Intent? = null
        waitUntil { splash.nextStartedActivity?.also { next = it } != null }
        // Home reads whatever config was set before this call; controller and home are assigned
        // only here.
        controller = Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        home = controller.get()
        // Registered with recursive set to false, so only the nav host's own screens are recorded,
        // not dialogs or sheets nested inside them.
        navHost().childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                created += f
            }
        }, false)
    }

    /** Closes home, and with it the screens it showed. */
    @After
    fun closeHome() {
        // A test that failed before openHome leaves controller uninitialized, and the check skips
        // teardown then.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    /** Waits until a [T] was created and home's feed shows again. */
    private inline fun <reified T : Fragment> closed() =
        waitUntil { created.any { it is T } && navHost().navController.currentDestination?.id == R.id.featureFeedFragment }

    private fun openPaywall(vararg config: Pair<String, Any?>) {
        // The pairs are merged into the backend's config, so keys not given keep their values.
        // This must happen before openHome for home to read them.
        backend.backend.config.putAll(config)
        openHome()
        // The premium button may appear only after home has loaded, hence the wait.
        waitUntil { home.findViewById<View>(R.id.premiumButton) != null }
        home.findViewById<View>(R.id.premiumButton).performClick()
    }

    /** The paywall's view, once [T] shows it. */
    private inline fun <reified T : Fragment> shown(): View {
        // The paywall is taken as the last fragment in the nav host, so this waits until that
        // fragment is a T and its view exists.
        waitUntil { (paywall() as? T)?.view != null }
        return paywall()!!.requireView()
    }

    private fun navHost() = home.supportFragmentManager.findFragmentById(R.id.navFragment) as NavHostFragment

    /**
     * The last fragment added to the nav host's manager, normally the screen on top; null when
     * there is none.
     */
    private fun paywall(): Fragment? = navHost().childFragmentManager.fragments.lastOrNull()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun assertBuyingAnswersUnpaid() {
        waitUntil { ShadowToast.getTextOfLatestToast() == "The purchase did not go through" }
        // ViewModelProvider(home) returns home's existing HomeViewModel, so this reads the premium
        // flag the screens share, not a fresh instance.
        assertEquals(false, ViewModelProvider(home)[HomeViewModel::class.java].isPremium)
    }

    @Test
    fun firstShowsBothPlansAndBuyingAnswersUnpaid() {
        openPaywall()
        val paywall = shown<SubscriptionFirstFragment>()
        // The plan labels fill in only after the products load, so the wait covers the first label
        // and the second is then read directly.
        waitUntil { paywall.text(R.id.monthlyChoice) == "Monthly, $9.99" }
        assertEquals("Yearly, $39.99", paywall.text(R.id.annualChoice))

        // On this paywall, tapping the package group is what starts the purchase.
        paywall.findViewById<View>(R.id.packageGroup).performClick()
        assertBuyingAnswersUnpaid()
    }

    @Test
    fun firstWithoutItsProductsSaysSoAndCloses() {
        // With only an id the store does not know, the first paywall cannot load its plans, says
        // so and leaves.
        openPaywall("subscriptionProductIds" to listOf("quasarix.unknown"))
        waitUntil { ShadowToast.getTextOfLatestToast() == "The plans could not be loaded" }
        closed<SubscriptionFirstFragment>()
    }

    @Test
    fun freeTrialShowsBothPlansAndBuyingAnswersUnpaid() {
        // FREE_TRIAL_SUBSCRIPTION as landing page makes the premium button open
        // SubscriptionSecondFragment.
        openPaywall("landingPage" to "FREE_TRIAL_SUBSCRIPTION")
        val paywall = shown<SubscriptionSecondFragment>()
        waitUntil { paywall.text(R.id.firstPlan) == "Weekly, $4.99" }
        assertEquals("Yearly, $39.99", paywall.text(R.id.secondPlan))

        paywall.findViewById<View>(R.id.purchaseButton).performClick()
        assertBuyingAnswersUnpaid()
    }

    @Test
    fun scrollShowsItsProductAndReviewsAndBuyingAnswersUnpaid() {
        // scrollType 1 selects the scroll paywall.
        openPaywall("scrollType" to 1)
        val paywall = shown<SubscriptionScrollFragment>()
        waitUntil { paywall.text(R.id.productText) == "Weekly, $4.99" }
        val reviews = paywall.findViewById<RecyclerView>(R.id.recyclerView)
        // The reviews list must hold two entries once it has loaded.
        waitUntil { reviews.adapter?.itemCount == 2 }

        paywall.findViewById<View>(R.id.subscribeButton).performClick()
        assertBuyingAnswersUnpaid()
    }

    @Test
    fun thirdShowsBothPlansAndBuyingAnswersUnpaid() {
        openPaywall("landingPage" to "LANDING")
        val paywall = shown<SubscriptionThirdFragment>()
        waitUntil { paywall.text(R.id.monthlyButton) == "Monthly, $9.99" }
        assertEquals("Yearly, $39.99", paywall.text(R.id.yearlyButton))

        paywall.findViewById<View>(R.id.yearlyButton).performClick()
        assertBuyingAnswersUnpaid()
    }

    @Test
    fun thirdWithoutItsProductsSaysSoAndCloses() {
        // Listing only the yearly id leaves the third paywall without its monthly plan, which is
        // enough for it to report the failure and close.
        openPaywall("landingPage" to "LANDING", "subscriptionProductIds" to listOf("quasarix.yearly"))
        waitUntil { ShadowToast.getTextOfLatestToast() == "The plans could not be loaded" }
        closed<SubscriptionThirdFragment>()
    }

    @Test
    fun fourthShowsBothPlansAndBuyingAnswersUnpaid() {
        openPaywall("landingPage" to "CAT")
        val paywall = shown<SubscriptionFourthFragment>()
        waitUntil { paywall.text(R.id.btnMonthly) == "Monthly, $9.99" }
        assertEquals("Yearly, $39.99", paywall.text(R.id.btnYearly))

        // The fourth paywall buys in two steps: pick a plan, then tap Continue.
        paywall.findViewById<View>(R.id.btnMonthly).performClick()
        paywall.findViewById<View>(R.id.btnContinue).performClick()
        assertBuyingAnswersUnpaid()
    }

    @Test
    fun fourthWithoutItsProductsCloses() {
        // With an empty id list, this test only checks that the fourth paywall closes.
        openPaywall("landingPage" to "CAT", "subscriptionProductIds" to emptyList<String>())
        closed<SubscriptionFourthFragment>()
    }

    @Test
    fun timelineShowsItsProductAndBuyingAnswersUnpaid() {
        // BEGGAR selects the timeline paywall, which shows a single yearly product.
        openPaywall("landingPage" to "BEGGAR")
        val paywall = shown<SubscriptionTimelineFragment>()
        waitUntil { paywall.text(R.id.productText) == "Yearly, $39.99" }

        paywall.findViewById<View>(R.id.purchaseButton).performClick()
        assertBuyingAnswersUnpaid()
    }

    @Test
    fun fullAccessTimelineShowsItsProductsAndItsUpsellBuysUnpaid() {
        openPaywall("landingPage" to "FULL_ACCESS_TIMELINE_LANDING")
        val paywall = shown<SubscriptionFullAccessTimelineFragment>()
        // Both products are joined one per line in a single text view.
        waitUntil { paywall.text(R.id.productsText) == "Weekly, $4.99\nYearly, $39.99" }

        // Back does not close this paywall at once: it opens an upsell as a child fragment, and
        // the purchase is made from there.
        paywall.findViewById<View>(R.id.backButton).performClick()
        var upsell: View? = null
        waitUntil {
            // The upsell is the paywall's first child fragment; the loop keeps its view once it
            // has been created.
            upsell = paywall()!!.childFragmentManager.fragments.firstOrNull()?.view
            upsell != null
        }
        waitUntil { upsell!!.text(R.id.productText) == "Weekly, $4.99" }
        upsell!!.findViewById<View>(R.id.purchaseButton).performClick()
        assertBuyingAnswersUnpaid()
    }

    private fun answerTheExpiredReceiptsChoice() {
        // The expired receipt must be on the backend before openHome, so that home finds it on
        // start and opens the choice dialog.
        backend.backend.expiredReceipt = mapOf("id" to 7, "type" to 1)
        openHome()
        var dialog: ChoiceDialogFragment? = null
        waitUntil {
            // The dialog is a child of the top nav fragment. The wait ends only once it is
            // actually showing, so its buttons exist when clicked.
            dialog = paywall()?.childFragmentManager?.fragments?.filterIsInstance<ChoiceDialogFragment>()?.firstOrNull()
            dialog?.dialog?.isShowing == true
        }
        (dialog!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun expiredReceiptLandingShowsItsOfferAndBuyingAnswersUnpaid() {
        answerTheExpiredReceiptsChoice()
        val landing = shown<ExpiredReceiptDiscountLandingFragment>()
        // The landing shows the discounted yearly price next to the original one.
        waitUntil { landing.text(R.id.discountText) == "Yearly, discounted, $19.99" }
        assertEquals("Yearly, $39.99", landing.text(R.id.originalText))

        landing.findViewById<View>(R.id.purchaseButton).performClick()
        assertBuyingAnswersUnpaid()
    }

    @Test
    fun expiredReceiptLandingWithoutItsProductsCloses() {
        // Set straight on the config map, since this path does not use openPaywall. With only
        // quasarix.yearly listed, the landing lacks one of its two products and closes.
        backend.backend.config["expiredSubscriptionLandingProducts"] = listOf("quasarix.yearly")
        answerTheExpiredReceiptsChoice()
        closed<ExpiredReceiptDiscountLandingFragment>()
    }

    @Test
    fun fifthShowsBothPlansAndBuyingAnswersUnpaid() {
        openHome()
        // No config entry picks this screen; the test navigates to the fifth paywall directly.
        navHost().navController.navigate(R.id.subscriptionFifthFragment)
        val paywall = shown<SubscriptionFifthFragment>()
        waitUntil { paywall.text(R.id.firstPlanButton) == "Weekly, $4.99" }
        assertEquals("Yearly, $39.99", paywall.text(R.id.secondPlanButton))

        // Continue is tapped without picking a plan first.
        paywall.findViewById<View>(R.id.continueButton).performClick()
        assertBuyingAnswersUnpaid()
    }
}
