/*
 * Hilt supplies each fragment with the AvatarResultResultArguments parcelled in its own arguments
 * bundle, so any fragment that injects it must be opened with that bundle.
 */
package com.quasarix.ai.di

import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import com.quasarix.ai.ui.home.avatar.result.AvatarResultResultArguments
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

/** The avatar result's arguments, from the fragment's arguments under "AvatarResultResultArguments". */
@Module
@InstallIn(FragmentComponent::class)
object AvatarResultArgumentsModule {

    /**
     * HomeViewModel.openAvatarResult stores the value under this key. requireArguments throws when
     * the fragment has no bundle, and the !! throws when nothing of that class is stored under the
     * key.
     */
    @Provides
    fun provideAvatarResultArguments(fragment: Fragment): AvatarResultResultArguments = BundleCompat.getParcelable(
        fragment.requireArguments(), "AvatarResultResultArguments", AvatarResultResultArguments::class.java
    )!!
}
