/*
 * Shows a subscription screen with a horizontally paged carousel of user reviews and a product
 * whose subscribe and close actions go to the activity-scoped HomeViewModel. Its own view model
 * supplies the product state and the review items. Both are observed with the view lifecycle and
 * pushed into the binding and the injected adapter. Landing analytics are logged once per fragment
 * instance. The indicator's adapter observer is added each time a view is created and removed when
 * that view is destroyed.
 */
package com.quasarix.ai.ui.home.subscriptions.scroll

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
import lf.SubscriptionScrollBinding
import base.BaseFragment
import zi.UserReviewAdapter
import javax.inject.Inject

@AndroidEntryPoint
class SubscriptionScrollFragment : BaseFragment<SubscriptionScrollBinding>() {
    @Inject
    lateinit var userReviewAdapter: UserReviewAdapter

    private val scrollViewModel by viewModels<SubscriptionScrollViewModel>()

    /**
     * Scoped to the activity, so purchase and close requests reach the same HomeViewModel instance
     * the host activity uses.
     */
    private val homeViewModel by activityViewModels<HomeViewModel>()

    override fun getLayoutResId() = R.layout.subscription_scroll

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()

        bindClickListeners()
        scrollViewModel.product.observe(viewLifecycleOwner) {
            binding.state = it
            // Applies the new state to the views now rather than on the next frame.
            binding.executePendingBindings()
        }
        scrollViewModel.scrollItems.observe(viewLifecycleOwner) {
            userReviewAdapter.submitItems(it)
        }
    }

    private fun bindClickListeners() {
        binding.closeButton.setOnClickListener {
            homeViewModel.closeSubscription()
        }

        binding.subscribeButton.setOnClickListener {
            // Does nothing while the state or its product is null, such as before the first
            // emission.
            binding.state?.product?.let { product ->
                homeViewModel.purchase(product)
            }
        }
    }

    /**
     * Shown is logged in onCreate and closed in onDestroy, so the pair spans the fragment's whole
     * life, not only the life of its view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scrollViewModel.logLandingShown()
    }

    override fun onDestroy() {
        super.onDestroy()
        scrollViewModel.logLandingClosed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so the indicator of this view stops observing it.
        userReviewAdapter.unregisterAdapterDataObserver(binding.indicator.adapterDataObserver)
    }

    /**
     * Runs before the observers are attached in onViewCreated, so the adapter is already set on
     * the list when items are submitted.
     */
    private fun setupRecyclerView() {
        with(binding.recyclerView) {
            layoutManager =
                LinearLayoutManager(
                    requireContext(),
                    RecyclerView.HORIZONTAL,
                    false,
                )
            adapter = userReviewAdapter
        }

        // PagerSnapHelper makes the list settle on a single item after each fling, and the same
        // helper is passed to the indicator.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding.recyclerView)

        val indicator = binding.indicator
        indicator.attachToRecyclerView(binding.recyclerView, snapHelper)
        // Registered each time a view is created and removed in onDestroyView, so a recreated view
        // does not leave an old indicator's observer on the shared adapter.
        userReviewAdapter.registerAdapterDataObserver(indicator.adapterDataObserver)
    }
}
