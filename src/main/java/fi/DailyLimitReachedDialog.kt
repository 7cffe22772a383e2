/*
 * The popup shown when the daily creation limit is reached. Button taps run the host's callbacks
 * or open the paywall through the activity's HomeViewModel, then close the popup. The watch-ad
 * button asks for a rewarded ad and passes its state changes to DailyLimitReachedViewModel. That
 * view model's state enables the button and shows progress, and its dismissEvent reports a watched
 * ad. A weak companion reference tracks the live instance for isShowing.
 */
package fi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import com.quasarix.ai.ui.home.createImage.dailyLimit.DailyLimitReachedArguments
import com.quasarix.ai.ui.home.createImage.dailyLimit.DailyLimitReachedViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observeNonNull
import java.lang.ref.WeakReference
import stubs.ads.RewardedAdStandIn

/** The daily-limit popup: watch a rewarded ad to create anyway, upgrade, check the limit again, or close. */
@AndroidEntryPoint
class DailyLimitReachedDialog : DialogFragment() {

    /**
     * One view model per dialog; homeViewModel is shared with the hosting activity.
     */
    private val viewModel: DailyLimitReachedViewModel by viewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * The callbacks do nothing until the host sets them.
     */
    private var onRetry: () -> Unit = {}
    private var onDismiss: () -> Unit = {}
    private var onAdWatched: () -> Unit = {}

    fun setOnRetryListener(listener: () -> Unit) {
        onRetry = listener
    }

    fun setOnDismissListener(listener: () -> Unit) {
        onDismiss = listener
    }

    /** Called once a watched ad has closed: the user may create this time. */
    fun setOnAdWatchedListener(listener: () -> Unit) {
        onAdWatched = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records this dialog as the current one. The reference is weak, so it does not hold on to
        // the dialog.
        current = WeakReference(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_daily_limit_reached, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val watchAdButton = view.findViewById<View>(R.id.watchAdButton)
        val progress = view.findViewById<View>(R.id.progress)
        // The arguments must come from newInstance; without them, the !! throws.
        viewModel.initialize(BundleCompat.getParcelable(requireArguments(), ARGUMENTS, DailyLimitReachedArguments::class.java)!!)
        // The popup is logged as shown only on first creation, not when it is restored.
        if (savedInstanceState == null) viewModel.logPopupShown()
        viewModel.state.observeNonNull(viewLifecycleOwner) {
            // The ad button works only when the state allows it and nothing is loading.
            watchAdButton.isEnabled = it.watchRewardedAdButtonEnabled && !it.isLoading
            progress.visibility = if (it.isLoading) View.VISIBLE else View.GONE
        }
        // A dismiss event means the ad was watched: the host is told before the popup closes.
        viewModel.dismissEvent.observe(viewLifecycleOwner) {
            onAdWatched()
            dismiss()
        }
        // Each tap asks for a rewarded ad, and every state change goes to the view model.
        watchAdButton.setOnClickListener { RewardedAdStandIn.load(viewModel::onRewardedAdStateChanged) }
        view.findViewById<View>(R.id.upgradeButton).setOnClickListener {
            homeViewModel.openPaywall()
            dismiss()
        }
        view.findViewById<View>(R.id.retryButton).setOnClickListener {
            onRetry()
            dismiss()
        }
        view.findViewById<View>(R.id.closeButton).setOnClickListener {
            onDismiss()
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only if no newer dialog has replaced this one, so a newer dialog's entry is
        // kept.
        if (current?.get() === this) current = null
    }

    companion object {
        private const val ARGUMENTS = "DailyLimitReachedArguments"
        private var current: WeakReference<DailyLimitReachedDialog>? = null

        /**
         * True from some dialog's onCreate until its onDestroy, or until the weak reference is
         * cleared.
         */
        fun isShowing() = current?.get() != null

        fun newInstance(args: DailyLimitReachedArguments) =
            DailyLimitReachedDialog().apply { arguments = bundleOf(ARGUMENTS to args) }
    }
}
