/*
 * Base activity that inflates `getLayoutId()` and binds it through `bindView`, which finds the
 * binding class from the subclass's type argument. `binding` is ready once `super.onCreate`
 * returns. Rx subscriptions added to `compositeDisposable` end when the activity is destroyed.
 */
package base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.viewbinding.ViewBinding
import io.reactivex.rxjava3.disposables.CompositeDisposable
import yf.OnBoardingNavigation

abstract class BaseActivity<B : ViewBinding> : AppCompatActivity() {

    lateinit var binding: B
        private set

    /** Subscriptions disposed with the activity. */
    val compositeDisposable = CompositeDisposable()

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent, then set as the content view.
        binding = bindView(javaClass, layoutInflater.inflate(getLayoutId(), null))
        setContentView(binding.root)
    }

    override fun onDestroy() {
        // After `dispose`, RxJava's `CompositeDisposable` disposes anything added to it at once.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    fun navigate(navController: NavController, navigation: OnBoardingNavigation) {
        navController.navigate(navigation.destId, navigation.args)
    }
}
