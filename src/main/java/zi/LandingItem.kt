package zi

import androidx.annotation.StringRes
import com.quasarix.ai.R

/** One of the premium features the scroll paywall lists. */
data class LandingItem(@StringRes val text: Int) {
    companion object {
        fun all() = listOf(
            LandingItem(R.string.landing_item_styles),
            LandingItem(R.string.landing_item_speed),
            LandingItem(R.string.landing_item_quality)
        )
    }
}
