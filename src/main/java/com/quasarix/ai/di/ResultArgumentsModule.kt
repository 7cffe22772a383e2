/*
 * Hilt hands each fragment the ResultArguments stored in its own arguments bundle.
 */
package com.quasarix.ai.di

import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import com.quasarix.ai.ui.home.result.ResultArguments
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

/** The result screen's arguments, from the fragment's arguments under "ResultArguments". */
@Module
@InstallIn(FragmentComponent::class)
object ResultArgumentsModule {

    /**
     * HomeViewModel.showResult stores the value under this key. A missing bundle or entry makes
     * requireArguments or the !! throw.
     */
    @Provides
    fun provideResultArguments(fragment: Fragment): ResultArguments =
        BundleCompat.getParcelable(fragment.requireArguments(), "ResultArguments", ResultArguments::class.java)!!
}
