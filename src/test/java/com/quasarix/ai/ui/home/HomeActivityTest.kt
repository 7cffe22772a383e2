/*
 * Robolectric tests that drive the home screen against the backend served by BackendRule. Each
 * test opens home through openHome: it marks onboarding done, runs the splash, waits for the
 * intent the splash starts, then builds HomeActivity with that intent and keeps its controller so
 * closeHome can tear it down. Tests click views and use waitUntil to wait for a navigation
 * destination, a toast, a started intent or HomeViewModel state, then assert on nav arguments,
 * view text or intent data. Backend data a test needs, such as an expired receipt or unused avatar
 * receipts, is set before openHome is called.
 */
package com.quasarix.ai.ui.home

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.R
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.testing.waitUntil
import com.quasarix.ai.ui.home.settings.SettingsFragment
import com.quasarix.ai.ui.home.featureFeed.FeatureFeedFragment
import com.quasarix.ai.ui.home.subscriptions.expiredReceipt.popup.ExpiredReceiptDiscountLandingPopupArguments
import com.quasarix.ai.ui.splash.SplashActivity
import of.PreferencesRepository
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import qi.ChoiceDialogFragment

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /**
     * The rule gives each test its own backend; tests set fields on backend.backend and read its
     * baseUrl to build the URLs they expect.
     */
    @get:Rule
    val backend = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Only openHome assigns this, so a test that never opens home leaves it uninitialised.
     */
    private lateinit var controller: ActivityController<HomeActivity>

    /** The feed's choice dialog remembers that it shows until it is destroyed with home. */
    @After
    fun closeHome() {
        // Runs the lifecycle in order down to destroy, and is skipped when no home was built.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    /**
     * Opens home as the app does once onboarding is completed: through the splash.
     */
    private fun openHome(): HomeActivity {
        // The preference is written before the splash is built, so the splash reads it as it
        // starts.
        PreferencesRepository(app).markOnboardingCompleted()
        val splash = shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        var next: Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns, so `also` keeps it in
        // next on the same call that tests it.
        waitUntil { splash.nextStartedActivity?.also { next = it } != null }
        // Building home with the splash's intent passes along whatever extras the splash put in
        // it; setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        return controller.get()
    }

    /**
     * Throws ClassCastException if the fragment at navFragment is not a NavHostFragment.
     */
    private fun HomeActivity.navHost() = supportFragmentManager.findFragmentById(R.id.navFragment) as NavHostFragment

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun HomeActivity.openSettings() {
        findViewById<View>(R.id.settingsButton).performClick()
        // Waits for the settings screen to become the nav host's primary fragment, because the
        // click only starts the navigation.
        waitUntil { navHost().childFragmentManager.primaryNavigationFragment is SettingsFragment }
    }

    @Test
    fun feedShowsTheUsersAvatarPacksFromTheBackend() {
        val home = openHome()
        // The backend has no avatar tasks in this test, so the count the feed shows is 0.
        waitUntil { home.text(R.id.avatarInfoText) == "Your avatar packs: 0" }
    }

    @Test
    fun feedButtonsReachTheirRoutes() {
        val home = openHome()
        val navController = home.navHost().navController

        home.findViewById<View>(R.id.createImageCard).performClick()
        waitUntil { navController.currentDestination?.id == R.id.createImageFragment }

        navController.popBackStack()
        // Popping back rebuilds the feed's views, so this waits for the button to exist before
        // clicking it.
        waitUntil { home.findViewById<View>(R.id.premiumButton) != null }
        home.findViewById<View>(R.id.premiumButton).performClick()
        waitUntil { navController.currentDestination?.id == R.id.subscriptionFirstFragment }

        navController.popBackStack()
        waitUntil { home.findViewById<View>(R.id.createAvatarCard) != null }
        home.findViewById<View>(R.id.createAvatarCard).performClick()
        var started: Intent? = null
        // The avatar card starts an activity instead of navigating, so the test waits for the
        // started intent and checks its class name.
        waitUntil { shadowOf(home).nextStartedActivity?.also { started = it } != null }
        assertEquals(
            "com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowActivity",
            started!!.component!!.className
        )
    }

    @Test
    fun settingsShowTheListAndTheProductWithItsPrice() {
        val home = openHome()
        home.openSettings()

        val list = home.findViewById<RecyclerView>(R.id.settingsList)
        // Waits for both rows to be laid out; each row is a TextView, so the cast on the next line
        // holds.
        waitUntil { list.childCount == 2 }
        assertEquals(listOf("Terms of use", "Privacy policy"), (0..1).map { (list.getChildAt(it) as TextView).text.toString() })
        assertEquals("Yearly", home.text(R.id.productTitle))
        assertEquals("$39.99", home.text(R.id.productPrice))
    }

    @Test
    fun restoreAnswersNotPremium() {
        val home = openHome()
        home.openSettings()

        home.findViewById<View>(R.id.restoreButton).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "No subscription to restore" }
        // The toast alone does not show the state, so the view model's isPremium is checked as
        // well.
        assertEquals(false, ViewModelProvider(home)[HomeViewModel::class.java].isPremium)
    }

    @Test
    fun manageSubscriptionOpensTheBackendsPageInTheBrowser() {
        val home = openHome()
        home.openSettings()

        home.findViewById<View>(R.id.manageButton).performClick()
        var started: Intent? = null
        waitUntil { shadowOf(home).nextStartedActivity?.also { started = it } != null }
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        val deviceId = PreferencesRepository(app).deviceId()
        // The device id read here from preferences is the one the app puts in the manage URL.
        assertEquals(Uri.parse("${backend.backend.baseUrl}zotlo/manage?device=$deviceId"), started!!.data)
    }

    @Test
    fun anExpiredReceiptRaisesItsLanding() {
        // The receipt id 7 set here is the value asserted as receiptId on the landing's arguments.
        backend.backend.expiredReceipt = mapOf("id" to 7, "type" to 1)
        val home = openHome()
        val host = home.navHost()

        var dialog: ChoiceDialogFragment? = null
        // Searches the current destination's child fragments for the dialog on every pass, so it
        // finds the dialog once it has been added and is showing.
        waitUntil {
            dialog = host.childFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments
                ?.filterIsInstance<ChoiceDialogFragment>()?.firstOrNull()
            dialog?.dialog?.isShowing == true
        }
        (dialog!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Tapping the positive button moves navigation to the discount landing.
        waitUntil { host.navController.currentDestination?.id == R.id.expiredReceiptDiscountLandingFragment }
        // The landing's arguments are stored under the key
        // ExpiredReceiptDiscountLandingPopupDialog.
        val arguments = host.navController.currentBackStackEntry!!.arguments!!
            .getParcelable<ExpiredReceiptDiscountLandingPopupArguments>("ExpiredReceiptDiscountLandingPopupDialog")
        assertEquals(7, arguments!!.receiptId)

        // Back on the feed, the answered dialog is gone.
        host.navController.popBackStack()
        // Waits until the feed is the primary fragment again and its view has been recreated.
        waitUntil { (host.childFragmentManager.primaryNavigationFragment as? FeatureFeedFragment)?.view != null }
        val feed = host.childFragmentManager.primaryNavigationFragment!!
        // Runs the pending main-thread work, including fragment transactions, before checking that
        // no choice dialog is left.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<ChoiceDialogFragment>(), feed.childFragmentManager.fragments.filterIsInstance<ChoiceDialogFragment>())
    }

    @Test
    fun anUnusedAvatarReceiptIsHandedOn() {
        // An unused receipt with transactionId t-1; home is expected to load it into
        // HomeViewModel.nonUsedAvatarReceipt.
        backend.backend.nonUsedAvatarReceipts =
            listOf(mapOf("productId" to "quasarix.avatar.50", "transactionId" to "t-1", "paymentType" to "store"))
        val home = openHome()
        val homeViewModel = ViewModelProvider(home)[HomeViewModel::class.java]

        waitUntil { homeViewModel.nonUsedAvatarReceipt?.transactionId == "t-1" }
    }
}
