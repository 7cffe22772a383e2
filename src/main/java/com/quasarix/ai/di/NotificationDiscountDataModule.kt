/*
 * Hilt hands each fragment the NotificationDiscountData stored in its own arguments, so a fragment
 * that injects it must be opened with that bundle.
 */
package com.quasarix.ai.di

import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import com.quasarix.ai.push.NotificationDiscountData
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

/** The discount landing's offer, from the fragment's arguments under "NotificationDiscountData". */
@Module
@InstallIn(FragmentComponent::class)
object NotificationDiscountDataModule {

    /**
     * No scope annotation, so each injection reads the bundle again. requireArguments or the !!
     * throws when the bundle or its entry is missing.
     */
    @Provides
    fun provideNotificationDiscountData(fragment: Fragment): NotificationDiscountData =
        BundleCompat.getParcelable(fragment.requireArguments(), "NotificationDiscountData", NotificationDiscountData::class.java)!!
}
