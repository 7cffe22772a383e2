/*
 * Hilt hands each fragment the UnpaidAvatarArguments stored in its own arguments bundle.
 */
package com.quasarix.ai.di

import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import com.quasarix.ai.ui.home.avatar.unpaid.UnpaidAvatarArguments
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

/** The unpaid avatar landing's arguments, from the fragment's arguments under "UnpaidAvatarArguments". */
@Module
@InstallIn(FragmentComponent::class)
object UnpaidAvatarArgumentsModule {

    /**
     * HomeViewModel.onAvatarPackAction writes the value under this key. A missing bundle or entry
     * makes requireArguments or the !! throw.
     */
    @Provides
    fun provideUnpaidAvatarArguments(fragment: Fragment): UnpaidAvatarArguments = BundleCompat.getParcelable(
        fragment.requireArguments(), "UnpaidAvatarArguments", UnpaidAvatarArguments::class.java
    )!!
}
