/*
 * Shows the full-access subscription landing. It has three page options with labels, a
 * horizontally swiped reviews list with a dots indicator, and back and home buttons. Taps go to
 * SubscriptionFullAccessTimelineViewModel, which publishes a new landing state and one-off events.
 * The fragment renders that state through data binding and hands its pages to the reviews adapter.
 * It turns the events into an upsell dialog or haptic feedback. HomeViewModel, shared with the
 * host activity, handles leaving the screen.
 */
package com.quasarix.ai.ui.home.subscriptions.fullAccessTimeline

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observe as observeValue
import javax.inject.Inject
import lf.SubscriptionFullAccessTimelineBinding
import com.quasarix.ai.ui.home.subscriptions.fullAccessTimeline.dialog.SubscriptionFullAccessTimelineBottomSheet
import base.BaseFragment
import vi.SubscriptionReviewsAdapter
import wi.UpsellDialogs

@AndroidEntryPoint
class SubscriptionFullAccessTimelineFragment: BaseFragment<SubscriptionFullAccessTimelineBinding>() {

    @Inject
    lateinit var subscriptionFullAccessReviewsAdapter: SubscriptionReviewsAdapter

    /**
     * Scoped to the host activity rather than to this fragment, so navigation requests go through
     * the activity's instance.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    private val timelineViewModel: SubscriptionFullAccessTimelineViewModel by viewModels()

    override fun getLayoutResId(): Int = R.layout.subscription_full_access_timeline

    /**
     * Landing-shown is logged when the fragment is created, not when its view is created, so a
     * view rebuilt from the back stack does not log it again; onDestroy logs the matching close.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        timelineViewModel.logLandingShown()
    }

    override fun onDestroy() {
        super.onDestroy()

        timelineViewModel.logLandingClosed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so the indicator of this view stops observing it.
        subscriptionFullAccessReviewsAdapter.unregisterAdapterDataObserver(binding.indicator.adapterDataObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every state emission, including each page selection, rebinds the layout at once through
        // executePendingBindings and hands the adapter the state's pages again.
        timelineViewModel.landingStateLiveData.observeValue(viewLifecycleOwner) {
            binding.state = it
            binding.executePendingBindings()

            subscriptionFullAccessReviewsAdapter.setItems(it.pages)
        }
        timelineViewModel.navigateEventSource.observeValue(viewLifecycleOwner) {
            onNavigateEvent()
        }
        timelineViewModel.pageChangedEventSource.observeValue(viewLifecycleOwner) {
            onPageChangedEvent()
        }
        // Only a true value leaves the screen; false is ignored.
        homeViewModel.navigateBackRequested().observeValue(viewLifecycleOwner) { shouldNavigateBack ->
            if (shouldNavigateBack) {
                homeViewModel.navigateBack()
            }
        }

        setupClickListeners()
        setupReviewsList()
    }

    private fun onNavigateEvent() {
        showUpsellDialog()
    }

    private fun onPageChangedEvent() {
        performHapticFeedback()
    }

    private fun onThirdPageLabelClick(binding: SubscriptionFullAccessTimelineBinding, view: View) {
        binding.thirdPage.performClick()
    }

    private fun onFirstPageLabelClick(binding: SubscriptionFullAccessTimelineBinding, view: View) {
        binding.firstPage.performClick()
    }

    private fun onSecondPageLabelClick(binding: SubscriptionFullAccessTimelineBinding, view: View) {
        binding.secondPage.performClick()
    }

    private fun onHomeClick(view: View) {
        homeViewModel.navigateBack()
    }

    private fun onFirstPageClick(view: View) {
        timelineViewModel.selectFirstPage()
    }

    private fun onSecondPageClick(view: View) {
        timelineViewModel.selectSecondPage()
    }

    private fun onThirdPageClick(view: View) {
        timelineViewModel.selectThirdPage()
    }

    /**
     * Back does not leave the screen: it raises the navigate event, which ends in
     * showUpsellDialog, while home leaves directly through homeViewModel.navigateBack.
     */
    private fun onBackClick(view: View) {
        timelineViewModel.triggerNavigate()
    }

    private fun setupReviewsList() {
        val reviewsList = binding.reviewsList
        // A horizontal list plus PagerSnapHelper makes the reviews swipe one item at a time, like
        // pages.
        reviewsList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        reviewsList.adapter = subscriptionFullAccessReviewsAdapter

        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(reviewsList)

        val dotsIndicator = binding.indicator
        // The indicator is attached after the snap helper because it is given that helper to
        // follow the snapped item; the observer registration below keeps its dots in step with
        // setItems and is undone in onDestroyView.
        dotsIndicator.attachToRecyclerView(reviewsList, snapHelper)
        subscriptionFullAccessReviewsAdapter.registerAdapterDataObserver(dotsIndicator.adapterDataObserver)
    }

    private fun showUpsellDialog() {
        // When UpsellDialogs.wasShown() is true a back tap does nothing; selectedPage is null if
        // no state has been bound yet.
        if (!UpsellDialogs.wasShown()) {
            val selectedPage = binding.state?.selectedPage
            UpsellDialogs.newInstance(selectedPage).show(childFragmentManager, SubscriptionFullAccessTimelineBottomSheet::class.java.simpleName)
        }
    }

    private fun setupClickListeners() {
        val binding = this.binding
        binding.firstPage.setOnClickListener { onFirstPageClick(it) }
        binding.secondPage.setOnClickListener { onSecondPageClick(it) }
        binding.thirdPage.setOnClickListener { onThirdPageClick(it) }

        // Labels forward their clicks to the matching page option.
        binding.firstPageLabel.setOnClickListener { onFirstPageLabelClick(binding, it) }
        // Each label forwards to the page option under the same name: the first label reaches
        // firstPage through onFirstPageLabelClick, the second reaches secondPage through
        // onSecondPageLabelClick, and the third reaches thirdPage through onThirdPageLabelClick.
        // Rename or rewire these handlers only together.
        binding.secondPageLabel.setOnClickListener { onSecondPageLabelClick(binding, it) }
        binding.thirdPageLabel.setOnClickListener { onThirdPageLabelClick(binding, it) }

        binding.backButton.setOnClickListener { onBackClick(it) }
        binding.homeButton.setOnClickListener { onHomeClick(it) }
    }
}
