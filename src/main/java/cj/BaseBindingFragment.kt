/*
 * Base for full-screen dialogs whose layout is bound by `bindView`.
 */
package cj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import base.bindView

/** A full-screen dialog that inflates [getLayoutResId] and binds it with [B]. */
abstract class BaseBindingFragment<B : ViewBinding> : DialogFragment() {

    lateinit var binding: B
        private set

    @LayoutRes
    abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is built, which happens after `onCreate`, for the
        // no-action-bar theme to apply.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // `bindView` finds the binding class from the subclass's type argument. `binding` is
        // usable only from this call on.
        binding = bindView(javaClass, inflater.inflate(getLayoutResId(), container, false))
        return binding.root
    }
}
