/*
 * Resolves the lazy owner only when invoked and returns that owner's view model store.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.packages

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStore(private val owner: Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = owner.value.viewModelStore
}
