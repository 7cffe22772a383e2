/*
 * Shows a paywall whose arguments arrive as a parcelable in the fragment's bundle. They are parsed
 * lazily and handed to the paywall view model's load, and that view model's state and one-shot
 * events then drive the UI. Clicks and back presses go to the view model, which answers through
 * LiveData observed for the view lifecycle. Purchase and landing events are passed on to the
 * activity-scoped home view model, so the host screen handles them. The media carousel is
 * attached before any media list is submitted, and it is detached from its adapter when the view
 * is destroyed.
 */
package com.quasarix.ai.ui.home.subscriptions.dynamic

import B9.PaywallBinding
import com.quasarix.ai.ui.home.HomeViewModel
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.os.BundleCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import com.quasarix.ai.R
import dagger.hilt.android.AndroidEntryPoint
import extensions.LiveDataBinder
import extensions.ViewClickBinder
import f9.ActivityUtils
import javax.inject.Inject
import base.BaseFragment
import wd.DynamicPaywallViewModel
import xd.DynamicPaywallMediaAdapter

/**
 * Dynamic paywall screen. Hosts a media carousel and a two-product
 * selector driven by [DynamicPaywallViewModel], and forwards product
 * and landing events to the activity-scoped [HomeViewModel].
 */
@AndroidEntryPoint
class DynamicPaywallFragment : BaseFragment<PaywallBinding>() {
    /**
     * The adapter is held by the fragment rather than by the view, so it outlives each view;
     * onDestroyView releases it and detaches it from the carousel.
     */
    @Inject
    lateinit var dynamicPaywallMediaAdapter: DynamicPaywallMediaAdapter

    override fun getLayoutResId(): Int = R.layout.fragment_dynamic_paywall

    /**
     * Parsed on first access from the bundle under the DynamicPaywallArguments key. If the bundle
     * or that entry is missing, the !! throws a NullPointerException. NONE mode does no locking,
     * so it relies on being read from one thread, as these lifecycle callbacks are.
     */
    val paywallArguments: DynamicPaywallArguments by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let {
            BundleCompat.getParcelable(
                it,
                "DynamicPaywallArguments",
                DynamicPaywallArguments::class.java,
            )
        }!!
    }
    val paywallViewModel: DynamicPaywallViewModel by viewModels()

    // Activity-scoped view model shared with the hosting screen.
    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * Enabled from construction, so while it is registered every back press goes to the view model
     * instead of the default back handling.
     */
    private val onBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                paywallViewModel.onBackPressed()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the fragment as lifecycle owner, the dispatcher applies the callback only while the
        // fragment is started and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dynamicPaywallMediaAdapter.release()
        // Clearing the adapter makes the RecyclerView unregister its own observer from it, and the
        // indicator's observer is unregistered too, so the longer-lived adapter keeps no link to
        // the destroyed view.
        binding.mediaCarousel.adapter = null
        dynamicPaywallMediaAdapter.unregisterAdapterDataObserver(binding.indicator.adapterDataObserver)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        paywallArguments.paywallKey
        paywallArguments.isFromOnboarding
        // Listeners and the carousel are set up before any observer, so the first media list
        // submitted finds the adapter already attached.
        bindClickListeners()
        setupMediaCarousel()

        LiveDataBinder.observe(paywallViewModel.uiState, viewLifecycleOwner) { paywallUiState ->
            binding.setUiState(paywallUiState)
            binding.executePendingBindings()
        }
        LiveDataBinder.observe(paywallViewModel.mediaItems, viewLifecycleOwner) { mediaItems ->
            dynamicPaywallMediaAdapter.submitList(mediaItems)
        }
        paywallViewModel.landingEvent.observe(viewLifecycleOwner) {
            homeViewModel.handlePaywallEvent()
        }
        // The payload is asserted non-null, so a null value throws instead of reaching purchase.
        LiveDataBinder.observe(paywallViewModel.purchaseEvent, viewLifecycleOwner) { landingProduct ->
            homeViewModel.purchase(landingProduct!!)
        }
        paywallViewModel.closeEvent.observe(viewLifecycleOwner) {
            close()
        }
        paywallViewModel.exitEvent.observe(viewLifecycleOwner) {
            ActivityUtils.exit(requireActivity())
        }
        paywallViewModel.autoSwipeEvent.observe(viewLifecycleOwner) {
            autoSwipe()
        }

        // Loading starts only after every paywall observer is registered.
        paywallViewModel.load(paywallArguments)

        // Forward the landing screen's flag to the paywall view model.
        LiveDataBinder.observe(homeViewModel.termsAccepted, viewLifecycleOwner) { accepted ->
            paywallViewModel.setTermsAccepted(accepted)
        }
    }

    private fun bindClickListeners() {
        ViewClickBinder.setClickListener(binding.buttonClose) {
            paywallViewModel.onCloseClicked()
        }
        ViewClickBinder.setClickListener(binding.buttonContinue) {
            paywallViewModel.onContinueClicked()
        }
        ViewClickBinder.setClickListener(binding.cardViewProductFirst) {
            paywallViewModel.onProductSelected(0)
        }
        ViewClickBinder.setClickListener(binding.cardViewProductSecond) {
            paywallViewModel.onProductSelected(1)
        }
    }

    /**
     * Attaches the horizontal media carousel with snapping and a circle
     * indicator that follows the adapter's data set through a registered
     * data observer.
     */
    private fun setupMediaCarousel() {
        val carousel = binding.mediaCarousel
        carousel.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        carousel.adapter = dynamicPaywallMediaAdapter
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(carousel)
        // The indicator uses the same snap helper as the carousel. The data observer keeps it in
        // step with later changes to the adapter's data.
        binding.indicator.attachToRecyclerView(carousel, snapHelper)
        dynamicPaywallMediaAdapter.registerAdapterDataObserver(binding.indicator.adapterDataObserver)
    }

    /**
     * Advances the carousel one item, keeping the last target in the view's tag. Example with
     * three items: no tag gives -1, so the target is 0; tag 1 gives 2; tag 2 gives 3, which is out
     * of range, so it wraps to 0. The tag is written only here, so it follows auto-swipes and not
     * positions reached by dragging.
     */
    fun autoSwipe() {
        val carousel = binding.mediaCarousel
        // Only auto-swipe if the user is not dragging
        if (carousel.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            var nextPosition = 0
            try {
                val currentPosition = (carousel.tag as? Int) ?: -1
                val candidatePosition = currentPosition + 1
                // With no adapter the count is 0, so every candidate fails the range check and
                // position 0 is used.
                val itemCount = carousel.adapter?.itemCount ?: 0
                // If reached the end, restart from the beginning
                if (candidatePosition >= 0 && candidatePosition < itemCount) {
                    nextPosition = candidatePosition
                }
            } catch (e: Exception) {
                // Fall back to the first item
            }
            try {
                carousel.smoothScrollToPosition(nextPosition)
                // The tag changes only if the call above returns without throwing, so a failed
                // attempt retries the same target next time.
                carousel.tag = nextPosition
            } catch (e: Exception) {
                // Prevent exceptions from crashing the app
                Log.e("DynamicPaywall", "Error during auto-swipe: ${e.message}")
            }
        }
    }
}
