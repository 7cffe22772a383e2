/*
 * Wraps a fragment as a producer that returns that same instance.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.packages

import androidx.fragment.app.Fragment

internal class FragmentSupplier(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
