/*
 * Builds InitialDiscountLandingActivity directly with an InitialDiscountArguments extra that wraps
 * a pair of product ids, as a discount notification carries them. One test checks that both prices
 * show and that a purchase attempt leaves the activity open without starting anything. The other
 * passes an id the store does not know and expects the activity to hand off to HomeActivity and
 * finish.
 */
package com.quasarix.ai.ui.initialDiscount

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.R
import com.quasarix.ai.push.NotificationDiscountData
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.home.HomeArguments
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InitialDiscountLandingActivityTest {

    @get:Rule
    val backend = BackendRule()

    private fun landing(originalProductId: String, discountedProductId: String): InitialDiscountLandingActivity {
        // The extra is put under the key InitialDiscountArguments, the name the activity must read
        // it by.
        val intent = Intent(ApplicationProvider.getApplicationContext<Application>(), InitialDiscountLandingActivity::class.java)
            .putExtra("InitialDiscountArguments", InitialDiscountArguments(NotificationDiscountData(originalProductId, discountedProductId)))
        return Robolectric.buildActivity(InitialDiscountLandingActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsTheProductPairAndBuyingIsAnsweredUnpaid() {
        val activity = landing("quasarix.yearly", "quasarix.yearly.discount")
        assertEquals("$39.99", activity.findViewById<TextView>(R.id.originalPrice).text.toString())
        assertEquals("$19.99", activity.findViewById<TextView>(R.id.discountedPrice).text.toString())

        activity.findViewById<TextView>(R.id.purchaseButton).performClick()
        // Idling runs the purchase outcome before the checks; an unpaid answer starts no new
        // screen and does not finish the activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aProductTheStoreDoesNotKnowOpensHome() {
        val activity = landing("quasarix.yearly", "quasarix.unknown")
        // The hand-off happens during setup, so the started intent is already recorded without
        // waiting.
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // HomeArguments is compared whole, so every field except isNotificationDiscountShown must
        // keep its default.
        assertEquals(HomeArguments(isNotificationDiscountShown = true), home.getParcelableExtra<HomeArguments>("HomeArguments"))
        assertTrue(activity.isFinishing)
    }
}
