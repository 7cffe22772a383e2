package styles

import com.quasarix.ai.R

/** The tips shown over the photo picker: an icon and a title each. */
object StyleOptionsProvider {

    fun icons() = listOf(R.drawable.ic_flow_tip_good, R.drawable.ic_flow_tip_good, R.drawable.ic_flow_tip_bad)

    fun titles() = listOf(R.string.photo_tip_close_up, R.string.photo_tip_variety, R.string.photo_tip_no_groups)
}
