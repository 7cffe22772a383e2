package examples

import android.net.Uri
import com.quasarix.ai.R

/** The example pictures shown over the photo picker, with the bubble text of each. */
object ExamplePhotosProvider {

    fun getExampleImages(): List<Uri> = listOf(R.drawable.ic_flow_tip_good, R.drawable.ic_flow_tip_good, R.drawable.ic_flow_tip_bad)
        .map { Uri.parse("android.resource://com.quasarix.ai/$it") }

    fun getExampleTexts() = listOf(R.string.photo_tip_close_up, R.string.photo_tip_variety, R.string.photo_tip_no_groups)
}
