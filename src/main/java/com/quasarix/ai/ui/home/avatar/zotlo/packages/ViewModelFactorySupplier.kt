/*
 * Returns the host activity's default factory; requireActivity throws if the fragment is not
 * attached.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.packages

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ViewModelFactorySupplier(private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
