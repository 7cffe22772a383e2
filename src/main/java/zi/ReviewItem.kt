package zi

import androidx.annotation.StringRes
import com.quasarix.ai.R

/** A user's review shown on the scroll paywall. */
data class ReviewItem(@StringRes val author: Int, @StringRes val text: Int) {
    companion object {
        fun all() = listOf(
            ReviewItem(R.string.review_first_author, R.string.review_first_text),
            ReviewItem(R.string.review_second_author, R.string.review_second_text)
        )
    }
}
