/*
 * Returns the host activity's store, so view models kept there outlive this fragment.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.packages

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreSupplier(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
