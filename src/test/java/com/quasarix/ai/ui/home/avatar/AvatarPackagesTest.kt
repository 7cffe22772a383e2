/*
 * Robolectric tests of the avatar package screens for store and card payments, and of the unpaid
 * landing reached from the packs list. The store result comes from the shared
 * PlayStoreStandIn.current: the default answers unpaid, PaidStore answers paid, and unpaidStore
 * puts the default back after every test. chooseStyles sets a gender and style on HomeViewModel,
 * which brings home to a packages screen. backend.get("avatar") returning "[]" shows that no pack
 * was created.
 */
package com.quasarix.ai.ui.home.avatar

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.R
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.testing.PaidStore
import com.quasarix.ai.testing.get
import com.quasarix.ai.testing.waitUntil
import com.quasarix.ai.ui.common.view.creditCard.CreditCardPaymentFormView
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.home.avatar.packages.AvatarPackagesFragment
import com.quasarix.ai.ui.home.avatar.packs.AvatarPacksFragment
import com.quasarix.ai.ui.home.avatar.unpaid.UnpaidAvatarFragment
import com.quasarix.ai.ui.home.avatar.zotlo.packages.AvatarZotloPackagesFragment
import com.quasarix.ai.ui.home.avatar.zotlo.payment.AvatarZotloPaymentFragment
import fh.Gender
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.store.PlayStoreStandIn
import yh.PendingPurchaseSheet

@RunWith(RobolectricTestRunner::class)
class AvatarPackagesTest {

    /**
     * Each test's backend sets its config, userFlow and avatar tasks before home is opened.
     */
    @get:Rule
    val backend = BackendRule()

    @After
    fun unpaidStore() {
        // Puts a new default store back, so a PaidStore set by one test does not carry into the
        // next.
        PlayStoreStandIn.current = PlayStoreStandIn()
    }

    /** Home with the styles chosen, as the styles screen hands them on. */
    private fun chooseStyles(): HomeActivity = openHome().apply { homeViewModel().updateSelectedStyles(Gender.MALE, listOf(1)) }

    /**
     * Reads a TextView's current text as a String so the assertions can compare prices and labels.
     */
    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun storePackagesShowTheirPricesAndBuyingAnswersUnpaid() {
        val home = chooseStyles()
        waitUntil { home.currentFragment() is AvatarPackagesFragment }
        // Both buttons combine the pack size with the store price: 50 avatars at $3.99 and 200
        // avatars at $9.99.
        assertEquals("50 avatars $3.99", home.text(R.id.packageButton))
        assertEquals("200 avatars $9.99", home.text(R.id.confirmButton))

        home.findViewById<View>(R.id.skipButton).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "The purchase did not go through" }
        // The failed purchase leaves the backend with no avatar pack.
        assertEquals("[]", backend.get("avatar"))
    }

    @Test
    fun zotloPackagesLeadToTheCardFormWhichDeclines() {
        // A creditCard payment type sends home to the card packages screen instead of the store
        // one; its 50-avatar price is $4.99.
        backend.backend.userFlow["paymentType"] = "creditCard"
        val home = chooseStyles()
        waitUntil { home.currentFragment() is AvatarZotloPackagesFragment && home.text(R.id.smallPackageButton) == "50 avatars $4.99" }

        home.findViewById<View>(R.id.continueButton).performClick()
        waitUntil { home.currentFragment() is AvatarZotloPaymentFragment }
        val web = home.findViewById<CreditCardPaymentFormView>(R.id.paymentForm).binding.web
        // Continue loads the backend's card form for the selected 50-avatar package.
        assertEquals(backend.backend.baseUrl + "zotlo/form?packageId=quasarix.avatar.50", shadowOf(web).lastLoadedUrl)
        // Completing the page load and idling the main looper delivers the load callbacks; the
        // screen stays on the payment form and no pack is made.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.currentFragment() is AvatarZotloPaymentFragment)
        assertEquals("[]", backend.get("avatar"))
    }

    @Test
    fun aPaidStorePurchaseMakesThePackThePacksShow() {
        // The store answers paid, so the skip button's purchase goes through.
        PlayStoreStandIn.current = PaidStore()
        val photos = File(ApplicationProvider.getApplicationContext<Application>().cacheDir, "generateAvatarPhotos")
        photos.mkdirs()
        // A three-byte photo in the generation folder gives the paid pack a photo to upload.
        File(photos, "photo.jpg").writeBytes(byteArrayOf(1, 2, 3))
        val home = chooseStyles()
        waitUntil { home.currentFragment() is AvatarPackagesFragment }

        home.findViewById<View>(R.id.skipButton).performClick()
        // The paid purchase leads to the packs list with one row, and the backend records the pack
        // as paid.
        waitUntil { home.currentFragment() is AvatarPacksFragment && home.findViewById<RecyclerView>(R.id.packsRecycler).childCount == 1 }
        assertTrue(backend.get("avatar").contains("\"paid\":true"))
    }

    @Test
    fun anUnpaidPacksActionOpensItsLandingWhoseStorePaymentAnswersUnpaid() {
        // A zero delay lets the landing's close button appear without waiting.
        backend.backend.config["closeButtonDelaySeconds"] = 0
        // Registers an unpaid pack through the flow endpoint, so the packs list has a row whose
        // action opens the unpaid landing.
        backend.addAvatarTask(flow = true)
        val home = openHome()
        // Calls the view model directly to reach the packs list, instead of tapping through the
        // feed.
        home.homeViewModel().navigateToAvatars()
        var list: RecyclerView? = null
        waitUntil { home.findViewById<RecyclerView>(R.id.packsRecycler)?.also { list = it }?.childCount == 1 }
        list!!.getChildAt(0).findViewById<View>(R.id.packActionButton).performClick()
        waitUntil { home.currentFragment() is UnpaidAvatarFragment }

        home.findViewById<View>(R.id.buyButton).performClick()
        val fragment = home.currentFragment()!!
        var buy: TextView? = null
        // Waits for the purchase sheet to be added inside the landing fragment and for its buy
        // button to show the $4.99 price.
        waitUntil {
            val sheet = fragment.childFragmentManager.fragments.filterIsInstance<PendingPurchaseSheet>().firstOrNull()
            buy = sheet?.view?.findViewById(R.id.buyButton)
            buy?.text.toString() == "Buy for $4.99"
        }
        buy!!.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "The purchase did not go through" }

        val close = home.findViewById<View>(R.id.closeButton)
        // The close button shows only after the delay, so the test waits for it before returning
        // to the packs list.
        waitUntil { close.visibility == View.VISIBLE }
        close.performClick()
        waitUntil { home.currentFragment() is AvatarPacksFragment }
    }
}
