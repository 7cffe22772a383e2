/*
 * Hilt hands each fragment the SubscriptionArguments stored in its own arguments bundle.
 */
package com.quasarix.ai.di

import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import com.quasarix.ai.ui.home.subscriptions.SubscriptionArguments
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

/** The paywall's arguments, from the fragment's arguments under "SubscriptionSecondArguments". */
@Module
@InstallIn(FragmentComponent::class)
object SubscriptionArgumentsModule {

    /**
     * The key differs from the class name; HomeViewModel.openPaywall writes under this same key. A
     * missing bundle or entry throws.
     */
    @Provides
    fun provideSubscriptionArguments(fragment: Fragment): SubscriptionArguments =
        BundleCompat.getParcelable(fragment.requireArguments(), "SubscriptionSecondArguments", SubscriptionArguments::class.java)!!
}
