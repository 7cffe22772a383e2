/*
 * Wraps the full-access timeline paywall: three pages with labels, back and home buttons, a review
 * list with its indicator, and a products text. Each state assignment marks the selected page and
 * lists every product as one formatted line.
 */
package lf

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import me.relex.circleindicator.CircleIndicator2
import ui.SubscriptionLandingState

/** Binding of layout subscription_full_access_timeline; [state] marks the chosen page option and lists the products with their prices. */
class SubscriptionFullAccessTimelineBinding private constructor(private val rootView: View) : ViewBinding {

    val firstPage: View = rootView.findViewById(R.id.firstPage)
    val secondPage: View = rootView.findViewById(R.id.secondPage)
    val thirdPage: View = rootView.findViewById(R.id.thirdPage)
    val firstPageLabel: View = rootView.findViewById(R.id.firstPageLabel)
    val secondPageLabel: View = rootView.findViewById(R.id.secondPageLabel)
    val thirdPageLabel: View = rootView.findViewById(R.id.thirdPageLabel)
    val backButton: View = rootView.findViewById(R.id.backButton)
    val homeButton: View = rootView.findViewById(R.id.homeButton)
    val reviewsList: RecyclerView = rootView.findViewById(R.id.reviewsList)
    val indicator: CircleIndicator2 = rootView.findViewById(R.id.indicator)
    private val productsText: TextView = rootView.findViewById(R.id.productsText)

    var state: SubscriptionLandingState? = null
        set(value) {
            field = value
            // selectedPage counts from 0 here: 0 marks the first page and 2 the third, while null
            // or any value outside 0 to 2 marks none.
            listOf(firstPage, secondPage, thirdPage).forEachIndexed { index, page -> page.isSelected = index == value?.selectedPage }
            // Each product becomes one line through subscription_plan, so two products give two
            // lines. An empty list gives an empty string, and a null list clears the text.
            productsText.text = value?.products?.joinToString("\n") {
                rootView.context.getString(R.string.subscription_plan, it.title, it.price.formatted)
            }
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = SubscriptionFullAccessTimelineBinding(view)
    }
}
