/*
 * Uses the owner's default factory when the owner provides one, and otherwise the fragment's; when
 * the fragment is its own owner, both paths give the fragment's factory.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.packages

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelFactory(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>,
) : Function0<ViewModelProvider.Factory> {
    override fun invoke() = ((owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory)
        ?: fragment.defaultViewModelProviderFactory
}
