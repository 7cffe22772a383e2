package base

import android.view.View
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Binds [view] with the binding class that [owner] declares as its base class's type argument,
 * through that binding's static `bind(View)`.
 */
@Suppress("UNCHECKED_CAST")
internal fun <B : ViewBinding> bindView(owner: Class<*>, view: View): B {
    var type: Type? = owner.genericSuperclass
    while (type != null) {
        val raw = if (type is ParameterizedType) type.rawType as Class<*> else type as Class<*>
        val binding = (type as? ParameterizedType)?.actualTypeArguments
            ?.firstOrNull { it is Class<*> && ViewBinding::class.java.isAssignableFrom(it) } as Class<*>?
        if (binding != null) {
            return binding.getMethod("bind", View::class.java).invoke(null, view) as B
        }
        type = raw.genericSuperclass
    }
    error("$owner declares no view binding")
}
