/*
 * Supplies the timeline carousel's two fixed reviews; each TimelinePage takes its author resource
 * first, then its text.
 */
package vi

import androidx.annotation.StringRes
import com.quasarix.ai.R

/** A review in the full-access timeline's carousel. */
data class TimelinePage(@StringRes val author: Int, @StringRes val text: Int)

object TimelinePages {
    fun getPages() = listOf(
        TimelinePage(R.string.review_first_author, R.string.review_first_text),
        TimelinePage(R.string.review_second_author, R.string.review_second_text)
    )
}
