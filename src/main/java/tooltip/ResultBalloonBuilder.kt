package tooltip

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.quasarix.ai.R
import com.skydoves.balloon.Balloon

/** The tooltip the result screen shows once its picture is in the gallery. */
class ResultBalloonBuilder(private val context: Context, private val lifecycleOwner: LifecycleOwner) {

    fun build(): Balloon = Balloon.Builder(context)
        .setText(context.getString(R.string.result_balloon_text))
        .setPadding(8)
        .setAutoDismissDuration(3000L)
        .setLifecycleOwner(lifecycleOwner)
        .build()
}
