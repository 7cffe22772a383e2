/*
 * Returns the produced fragment itself as the owner whose store holds the scoped view models.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.packages

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

internal class OwnerStoreSupplier(private val fragmentProducer: Function0<Fragment>) :
    Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = fragmentProducer.invoke()
}
