/*
 * newInstance raises the flag that wasShown reports, whether or not the returned sheet is ever
 * shown, and the flag lasts as long as the process. The page passed in, possibly null, goes into
 * the sheet's arguments.
 */
package wi

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.quasarix.ai.ui.home.subscriptions.fullAccessTimeline.dialog.SubscriptionFullAccessTimelineBottomSheet

/** The full-access upsell, offered once per run of the app. */
object UpsellDialogs {

    private var shown = false

    fun wasShown() = shown

    fun newInstance(selectedPage: Int?): DialogFragment {
        shown = true
        return SubscriptionFullAccessTimelineBottomSheet().apply {
            arguments = bundleOf(SubscriptionFullAccessTimelineBottomSheet.SELECTED_PAGE to selectedPage)
        }
    }
}
