/*
 * Shows a generated result screen and connects its buttons, dialogs and view-model events. A
 * fragment-scoped ResultViewModel owns page state and emits events. The fragment turns those
 * events into toasts, dialogs or a balloon, or forwards them to the activity-scoped HomeViewModel,
 * which other screens share. Dialog callbacks and HomeViewModel live data feed back into
 * ResultViewModel, so most actions pass from view to ResultViewModel to HomeViewModel. All
 * observers must be attached before initPageViewState runs.
 */
package com.quasarix.ai.ui.home.result

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import base.BaseFragment
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import com.quasarix.ai.ui.home.result.share.ShareBottomSheetDialogArguments
import databinding.ResultBinding
import dagger.hilt.android.AndroidEntryPoint
import ff.observeNonNull
import javax.inject.Inject
import rating.RatingDialog
import report.ReportDialog
import sharing.ShareDialog
import tooltip.ResultBalloonBuilder
import upgrade.UpgradeDialog

/**
 * Hilt injects resultArguments into this entry point in onAttach, so it is set before
 * onViewCreated reads it.
 */
@AndroidEntryPoint
class ResultFragment : BaseFragment<ResultBinding>() {

    override fun getLayoutResId(): Int = R.layout.fragment_result

    private val homeViewModel: HomeViewModel by activityViewModels()
    private val resultViewModel: ResultViewModel by viewModels()

    @Inject
    lateinit var resultArguments: ResultArguments

    /**
     * The callback is created enabled and never disabled here, so every system back press goes to
     * HomeViewModel.onBackPressed instead of the default back handling.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            homeViewModel.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as lifecycle owner removes the callback when the fragment is
        // destroyed, so it does not outlive this screen.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inside apply, unqualified members resolve to resultViewModel, and inside the nested run
        // they resolve first to homeViewModel, then to resultViewModel.
        resultViewModel.apply {
            initClickListeners()

            // Every observer uses viewLifecycleOwner, so observers are dropped when the view is
            // destroyed and are not added twice after the view is recreated.
            pageState.observeNonNull(viewLifecycleOwner) {
                binding.pageState = it
                // Forces the binding to apply the new page state at once rather than on the next
                // frame.
                binding.executePendingBindings()
            }
            rateUsEvent.observe(viewLifecycleOwner) {
                Toast.makeText(requireContext(), R.string.common_rate_us_positive_feedback_message, Toast.LENGTH_SHORT).show()
            }
            shareSheetEvent.observeNonNull(viewLifecycleOwner) {
                showShareDialog(it)
            }
            shareLinkEvent.observeNonNull(viewLifecycleOwner) { homeViewModel.shareLink(it) }
            downloadUriEvent.observeNonNull(viewLifecycleOwner) { homeViewModel.download(it) }
            shareImageUriEvent.observeNonNull(viewLifecycleOwner) { homeViewModel.shareImage(it) }
            artworkUnlikedEvent.observe(viewLifecycleOwner) { homeViewModel.onArtworkUnliked() }
            resultReloadEvent.observe(viewLifecycleOwner) { showRatingDialog() }
            galleryRefreshEvent.observe(viewLifecycleOwner) { showResultLandingBalloon() }
            imageLoadFailedEvent.observe(viewLifecycleOwner) {
                Toast.makeText(requireContext(), R.string.common_unknown_error_message, Toast.LENGTH_SHORT).show()
            }
            landingEvent.observe(viewLifecycleOwner) {
                Toast.makeText(requireContext(), R.string.common_rate_us_negative_feedback_message, Toast.LENGTH_SHORT).show()
            }
            closeEvent.observe(viewLifecycleOwner) { close() }
            resultRefreshEvent.observe(viewLifecycleOwner) { homeViewModel.onLandingEvent() }
            resultLandingEvent.observe(viewLifecycleOwner) { showReportDialog() }
            rewardEarnedEvent.observe(viewLifecycleOwner) { homeViewModel.onAltSaveFailed() }
            rateUsSheetEvent.observe(viewLifecycleOwner) {
                Toast.makeText(requireContext(), getString(R.string.result_rate_us_negative_toast_message), Toast.LENGTH_LONG).show()
            }
            saveSuccessEvent.observe(viewLifecycleOwner) { showUpgradeDialog() }
            saveFailEvent.observe(viewLifecycleOwner) { homeViewModel.onSaveFailed() }

            // home
            homeViewModel.run {
                // Three sources reach onSaveToGalleryClicked: this live data, the save button and
                // the share dialog's save option.
                rewardedAdState.observe(viewLifecycleOwner) { onRewardedAdStateChanged(it) }
                retryEventLive.observe(viewLifecycleOwner) { onRetryClicked() }
                saveToGalleryEventLive.observe(viewLifecycleOwner) { resultViewModel.onSaveToGalleryClicked() }
            }

            // This runs last so that any state or events it posts already have observers.
            initPageViewState(resultArguments, homeViewModel.isPremium)
        }
    }

    private fun initClickListeners() {
        binding.save.setOnClickListener { resultViewModel.onSaveToGalleryClicked() }
        binding.btnDismissExperiment.setOnClickListener { resultViewModel.onDismissClicked() }
        binding.btnRetry.setOnClickListener { resultViewModel.onRefreshClicked() }
        // The upgrade button takes the same path as a system back press.
        binding.btnUpgrade.setOnClickListener { homeViewModel.onBackPressed() }
        binding.share.setOnClickListener { resultViewModel.onShareClicked() }
    }

    /**
     * Returns true when any of the four dialog classes' canShow() is true. Every show method below
     * needs this to be false, so at most one of these dialogs is opened at a time.
     */
    private fun isAnyDialogShowing(): Boolean {
        return (
            UpgradeDialog.canShow() ||
                ReportDialog.canShow() ||
                RatingDialog.canShow() ||
                ShareDialog.canShow()
            )
    }

    /**
     * Shows the rating dialog in the child fragment manager. A positive answer calls onLikeClicked
     * and a negative one calls onUnlikeClicked.
     */
    private fun showRatingDialog() {
        if (!RatingDialog.canShow() && !isAnyDialogShowing()) {
            RatingDialog.newInstance().apply {
                show(this@ResultFragment.childFragmentManager, RatingDialog::class.java.simpleName)
                // The listeners are set on the instance right after show(); show() only queues a
                // fragment transaction.
                setOnPositiveListener { resultViewModel.onLikeClicked() }
                setOnNegativeListener { resultViewModel.onUnlikeClicked() }
            }
        }
    }

    private fun showReportDialog() {
        if (!ReportDialog.canShow() && !isAnyDialogShowing()) {
            ReportDialog.newInstance().show(childFragmentManager, ReportDialog::class.java.simpleName)
        }
    }

    private fun showUpgradeDialog() {
        if (!UpgradeDialog.canShow() && !isAnyDialogShowing()) {
            UpgradeDialog.newInstance().show(childFragmentManager, UpgradeDialog::class.java.simpleName)
        }
    }

    private fun showResultLandingBalloon() {
        requireContext().run {
            // show the balloon on the root view
            ResultBalloonBuilder(this, viewLifecycleOwner).build().showAlignTop(binding.root)
        }
    }

    /**
     * Each share option calls back into ResultViewModel. The resulting share, download or
     * share-image events are forwarded to HomeViewModel by the observers in onViewCreated.
     */
    private fun showShareDialog(arguments: ShareBottomSheetDialogArguments) {
        if (!ShareDialog.canShow() && !isAnyDialogShowing()) {
            ShareDialog.newInstance(arguments).apply {
                show(this@ResultFragment.childFragmentManager, ShareDialog::class.java.simpleName)
                setOnShareLinkListener { resultViewModel.onShareLinkClicked() }
                setOnDownloadListener { resultViewModel.onDownloadClicked() }
                setOnSaveListener { resultViewModel.onSaveToGalleryClicked() }
                setOnShareImageListener { resultViewModel.onShareImageClicked() }
            }
        }
    }
}
