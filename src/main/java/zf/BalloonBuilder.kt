package zf

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.quasarix.ai.R
import com.skydoves.balloon.Balloon

/** The tip shown when no more styles can be picked. */
class BalloonBuilder(private val context: Context, private val lifecycleOwner: LifecycleOwner) {

    fun build(): Balloon = Balloon.Builder(context)
        .setText(context.getString(R.string.styles_limit_reached))
        .setAutoDismissDuration(3000L)
        .setLifecycleOwner(lifecycleOwner)
        .build()
}
