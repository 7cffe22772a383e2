package permissions

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import dagger.hilt.android.scopes.ActivityScoped
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

/** Runtime permission requests of an activity as Rx streams. */
@ActivityScoped
class RxPermissions @Inject constructor(private val activity: Activity) {

    class Permission(val name: String, val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)

    /** Asks for [permissions] and emits one [Permission] for each answer. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "RxPermissions",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            results.forEach { (name, granted) ->
                emitter.onNext(Permission(name, granted, ActivityCompat.shouldShowRequestPermissionRationale(activity, name)))
            }
            emitter.onComplete()
        }
        emitter.setCancellable { launcher.unregister() }
        launcher.launch(arrayOf(*permissions))
    }

    /** Asks for [permissions] and emits one [Permission] for all the answers: granted when each is, with a rationale when any has one. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = requestEach(*permissions)
        .reduce { a, b -> Permission("${a.name}, ${b.name}", a.granted && b.granted, a.shouldShowRequestPermissionRationale || b.shouldShowRequestPermissionRationale) }
        .toObservable()
}
