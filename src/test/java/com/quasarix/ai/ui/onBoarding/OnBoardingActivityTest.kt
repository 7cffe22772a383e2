/*
 * Walks onboarding from the splash's intent through the prompt list, the style grid and the
 * closing paywall, checking what each step passes on and how failures are handled. The helpers
 * build on each other: openPrompts taps Get started, openStyles picks the second of four prompts,
 * and openPaywall picks the first of five styles and continues until SubscriptionSecondFragment
 * shows. screen, view and click act on the nav host's current fragment, and click idles the main
 * looper so the tapped action finishes first. Purchases go through PlayStoreStandIn.current, which
 * one test replaces and restoreStore resets.
 */
package com.quasarix.ai.ui.onBoarding

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.onboarding.Option
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.testing.waitUntil
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.home.HomeArguments
import com.quasarix.ai.ui.home.subscriptions.second.SubscriptionSecondFragment
import com.quasarix.ai.ui.onboard.custom.DoublePingPongScrollView
import com.quasarix.ai.ui.onBoarding.second.OnBoardingSecondFragment
import com.quasarix.ai.ui.onBoarding.third.OnBoardingThirdFragment
import com.quasarix.ai.ui.onBoarding.third.OnBoardingThirdFragmentArguments
import com.quasarix.ai.ui.splash.SplashActivity
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.io.File
import java.time.Duration
import of.PreferencesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.store.PlayStoreStandIn

@RunWith(RobolectricTestRunner::class)
class OnBoardingActivityTest {

    @get:Rule
    val backend = BackendRule()

    private lateinit var activity: OnBoardingActivity

    @After
    fun restoreStore() {
        // current is shared across tests, so without this reset an override from one test would
        // stay for the next.
        PlayStoreStandIn.current = PlayStoreStandIn()
    }

    /**
     * Read afresh on every access so it follows navigation; null while the nav host has no primary
     * fragment.
     */
    private val screen: Fragment?
        get() = (activity.supportFragmentManager.findFragmentById(R.id.navFragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /**
     * Looks the id up only within the current screen's view, so an id from a screen already left
     * is not found.
     */
    private fun <V : View> view(id: Int): V = screen!!.requireView().findViewById(id)

    private fun click(id: Int) {
        view<View>(id).performClick()
        // Idling after the click runs navigation and anything the click handler posted before the
        // test continues.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens onboarding the way the app does: the launcher's intent for a new user. */
    private fun openOnboarding() {
        val splash = shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        var next: Intent? = null
        waitUntil { splash.nextStartedActivity?.also { next = it } != null }
        activity = Robolectric.buildActivity(OnBoardingActivity::class.java, next).setup().get()
        // Idling lets the nav host attach its first screen before tests look for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pick(listId: Int, position: Int, count: Int) {
        val list = view<RecyclerView>(listId)
        // Waits for exactly count items and for the wanted row to be laid out, so a list that is
        // still loading is never clicked.
        waitUntil { list.adapter?.itemCount == count && list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openPrompts() {
        openOnboarding()
        click(R.id.getStartedButton)
    }

    private fun openStyles() {
        openPrompts()
        // Picks the second of the four prompts; its text is what the styles screen must receive.
        pick(R.id.promptsRecycler, 1, 4)
        click(R.id.continueButton)
    }

    private fun openPaywall() {
        openStyles()
        // Continuing after a style sends the styling request, and the paywall receives the saved
        // picture.
        pick(R.id.rvCategories, 0, 5)
        click(R.id.btnContinue)
        waitUntil { screen is SubscriptionSecondFragment }
    }

    @Test
    fun getStartedShowsThePrompts() {
        openPrompts()
        assertTrue(screen is OnBoardingSecondFragment)
    }

    @Test
    fun continueOpensTheStylesWithThePickedPrompt() {
        openStyles()
        assertTrue(screen is OnBoardingThirdFragment)
        val args = BundleCompat.getParcelable(screen!!.requireArguments(), "OnBoardingThirdArguments", OnBoardingThirdFragmentArguments::class.java)
        // The text of the prompt picked in openStyles must reach the styles screen's arguments
        // unchanged.
        assertEquals("a cat astronaut floating in space", args!!.promptName)
    }

    @Test
    fun pickingAStyleSavesTheStyledPictureAndShowsThePaywall() {
        openPaywall()
        val args = (screen as SubscriptionSecondFragment).subscriptionSecondArguments
        // The paywall must know it came from onboarding and get the styled picture's uri, which
        // must point at a non-empty file.
        assertTrue(args.visitFromOnboarding)
        assertTrue(File(args.uri!!.path!!).length() > 0)
    }

    @Test
    fun thePaywallShowsTheStoreProductsAndBuyingAnswersUnpaid() {
        openPaywall()
        assertEquals("Weekly, \$4.99", view<TextView>(R.id.firstPlan).text.toString())
        assertEquals("Yearly, \$39.99", view<TextView>(R.id.secondPlan).text.toString())

        click(R.id.purchaseButton)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The toast names the yearly product, which is what the purchase button buys here.
        assertEquals("The store is not available: quasarix.yearly was not bought", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // A failed purchase must not complete onboarding; only leaving the paywall does, as the
        // next test checks.
        assertFalse(PreferencesRepository(ApplicationProvider.getApplicationContext<Application>()).isOnboardingCompleted())
    }

    @Test
    fun finishingOpensHomeAndMarksOnboardingCompleted() {
        openPaywall()
        click(R.id.dismissButton)

        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Home is asked to show what's new; comparing the whole HomeArguments means every other
        // field keeps its default.
        assertEquals(HomeArguments(isWhatsNewNeeded = true), BundleCompat.getParcelable(home.extras!!, "HomeArguments", HomeArguments::class.java))
        assertTrue(activity.isFinishing)
        assertTrue(PreferencesRepository(ApplicationProvider.getApplicationContext<Application>()).isOnboardingCompleted())
    }

    @Test
    fun promptsLoadOnRetryAfterAFailedCall() {
        openOnboarding()
        // Keeps the port so the backend restarts at the address the app's client already uses: a
        // base url ending in ":8080/" gives "8080/" after the last colon, then 8080 once the slash
        // is trimmed.
        val port = backend.backend.baseUrl.substringAfterLast(':').trimEnd('/').toInt()
        backend.backend.stop()
        click(R.id.getStartedButton)
        // With the backend stopped, the prompt request fails and the screen must offer a retry.
        waitUntil { view<View>(R.id.retryButton).visibility == View.VISIBLE }

        backend.backend.start(port)
        click(R.id.retryButton)
        waitUntil { view<RecyclerView>(R.id.promptsRecycler).adapter?.itemCount == 4 }
        // A successful retry must hide the retry button again.
        assertEquals(View.GONE, view<View>(R.id.retryButton).visibility)
    }

    @Test
    fun aFailedStylingRequestShowsAnErrorAndStaysOnTheStyles() {
        openStyles()
        // Picks the third of the five styles; stopping the backend only after that makes just the
        // styling request fail.
        pick(R.id.rvCategories, 2, 5)
        backend.backend.stop()
        click(R.id.btnContinue)

        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
        assertTrue(screen is OnBoardingThirdFragment)
        // The continue button must be enabled again, so the user can try once more.
        assertTrue(view<View>(R.id.btnContinue).isEnabled)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aCancelledPurchaseShowsNoError() {
        // Installed before openPaywall so the paywall's purchase reaches this object, which
        // answers with a cancellation.
        PlayStoreStandIn.current = object : PlayStoreStandIn() {
            override fun purchase(product: StoreProduct, onError: (PurchasesError) -> Unit, onSuccess: (StoreTransaction, CustomerInfo) -> Unit) =
                onError(PurchasesError(PurchasesErrorCode.PurchaseCancelledError))
        }
        openPaywall()
        click(R.id.purchaseButton)

        // A cancellation must be answered without any toast while the paywall stays on screen.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(screen is SubscriptionSecondFragment)
    }

    @Test
    fun theCarouselRowsTravelAcrossTheirOptionsBeforeTurning() {
        // A plain Activity hosts the view on its own, without onboarding or the backend.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rows = DoublePingPongScrollView(host)
        host.setContentView(rows)
        // Twelve options with only id and title set.
        rows.setData((1..12).map { Option(it, 0, null, "Option $it", null, null, null, null, null) })

        // The top row starts at its last option and turns once its first one shows
        val top = rows.findViewById<RecyclerView>(R.id.recyclerTop).layoutManager as LinearLayoutManager
        // Starts at the largest Int so that any visible position lowers it.
        var firstShown = Int.MAX_VALUE
        // 150 steps of 32 ms advance the main looper's clock by 4800 ms, the time the top row is
        // given to scroll back to its first option.
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32))
            firstShown = minOf(firstShown, top.findFirstVisibleItemPosition())
        }
        // Zero means the row showed its first option within that time.
        assertEquals(0, firstShown)
    }
}
