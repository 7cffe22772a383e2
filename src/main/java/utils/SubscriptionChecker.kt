/*
 * Reads the premium flag from the RcBillingHelper held in Hilt's singleton component. The helper
 * is fetched through an entry point on each call, because this object is not injected.
 */
package utils

import android.app.Application
import cf.RcBillingHelper
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/** Whether the user subscribes, as the app's [RcBillingHelper] last found. */
object SubscriptionChecker {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Billing {
        fun rcBillingHelper(): RcBillingHelper
    }

    fun isSubscribed(application: Application) =
        EntryPointAccessors.fromApplication(application, Billing::class.java).rcBillingHelper().isPremium
}
