package tooltip

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.quasarix.ai.R
import com.skydoves.balloon.Balloon

/** Builds the tip shown when the pack's photos are being saved. */
class SaveAllBalloonBuilder(private val context: Context, private val lifecycleOwner: LifecycleOwner) {

    fun createBalloon(): Balloon = Balloon.Builder(context)
        .setText(context.getString(R.string.avatar_tip_save_all))
        .setPadding(8)
        .setAutoDismissDuration(3000L)
        .setLifecycleOwner(lifecycleOwner)
        .build()
}
