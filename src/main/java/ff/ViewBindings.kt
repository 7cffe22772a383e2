package ff

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding

/** Inflates [layoutId] into this view group and binds it with [B]'s static `bind(View)`. */
inline fun <reified B : ViewBinding> ViewGroup.setup(@LayoutRes layoutId: Int): B {
    val view = LayoutInflater.from(context).inflate(layoutId, this, false)
    addView(view)
    return B::class.java.getMethod("bind", View::class.java).invoke(null, view) as B
}
