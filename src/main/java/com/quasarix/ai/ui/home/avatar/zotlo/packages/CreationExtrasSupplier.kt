/*
 * Returns the producer's extras when one is set, else the host activity's default extras;
 * requireActivity throws if the fragment is detached.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.packages

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasSupplier(
    private val extrasProducer: Function0<CreationExtras>?,
    private val fragment: Fragment,
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: fragment.requireActivity().defaultViewModelCreationExtras
}
