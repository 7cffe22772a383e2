/*
 * Runs an image-creation screen. Taps and typed text go to a fragment-scoped CreateImageViewModel,
 * and its pageState is drawn through data binding into a horizontal style list and a two-row
 * category grid. An activity-scoped HomeViewModel provides the premium flag and notification
 * prompts, and it takes requests to open the queue, the paywall or the daily-limit actions. Lists
 * and listeners are set up first, then the observers are registered, and only then is
 * initPageViewState called.
 */
package com.quasarix.ai.ui.home.createImage

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import base.BaseFragment
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import com.quasarix.ai.ui.home.createImage.dailyLimit.DailyLimitReachedArguments
import di.CategoryAdapter
import di.StyleAdapter
import ff.hideKeyboard
import ff.observe as observeData
import ff.onTextChanged
import fi.DailyLimitReachedDialog
import gf.GridSnapHelper
import gf.GridSpacingItemDecoration
import lf.CreateImageBinding

@AndroidEntryPoint
class CreateImageFragment : BaseFragment<CreateImageBinding>() {

    private val createImageViewModel: CreateImageViewModel by viewModels()
    /**
     * Shared with the hosting activity, so premium status and navigation requests are not tied to
     * this fragment's lifetime.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * The adapters belong to the fragment, not to the binding, so the same instances are attached
     * again when the view is recreated. NONE skips locking because only main-thread setup code
     * reaches them.
     */
    private val styleAdapter by lazy(LazyThreadSafetyMode.NONE) { StyleAdapter() }
    private val categoryAdapter by lazy(LazyThreadSafetyMode.NONE) { CategoryAdapter() }

    override fun getLayoutResId(): Int = R.layout.fragment_create
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupStyleList()
        setupCategoryGrid()
        setupInputListeners()
        with(createImageViewModel) {
            pageState.observeData(viewLifecycleOwner) { uiState ->
                binding.state = uiState
                binding.executePendingBindings()
                // On every state, the category adapter gets the current selection and count before
                // any style list comparison.
                categoryAdapter.setSelectedIndex(uiState.categoryIndex)
                categoryAdapter.setCategoryCount(uiState.categoryCount)
                // Hides the keyboard only once a changed style list has been committed, in the
                // callback passed to submitList; typing keeps the list and the keyboard.
                if (uiState.styles != styleAdapter.currentList) {
                    styleAdapter.submitList(uiState.styles) {
                        binding.editTextPrompt.hideKeyboard()
                    }
                }
            }
            queueArguments.observeData(viewLifecycleOwner) { homeViewModel.openQueue(it) }
            dailyLimitArguments.observeData(viewLifecycleOwner) { showDailyLimitDialog(it) }
            // This uses the plain observe instead of observeData, and it drops the emitted value,
            // passing on only that an event happened.
            event.observe(viewLifecycleOwner) { homeViewModel.onEventTriggered() }
            selectedIndex.observeData(viewLifecycleOwner) { binding.categoryGrid.scrollToPosition(it) }
            categories.observeData(viewLifecycleOwner) { categoryAdapter.submitList(it) }
            prompts.observeData(viewLifecycleOwner) { styleAdapter.submitList(it) }
            // The premium flag is read once at this point. Later changes arrive through
            // premiumState and setPremium below.
            initPageViewState(isPremium = homeViewModel.isPremium)
        }
        with(homeViewModel) {
            premiumState.observeData(viewLifecycleOwner) { createImageViewModel.setPremium(it) }
            notificationPrompt.observeData(viewLifecycleOwner) { createImageViewModel.applyNotificationPrompt(it) }
        }
    }

    private fun setupStyleList() {
        binding.styleList.apply {
            layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = styleAdapter
        }
        styleAdapter.setOnItemClickListener {
            createImageViewModel.selectPromptAt(it)
        }
    }

    private fun setupCategoryGrid() {
        binding.categoryGrid.apply {
            layoutManager =
                GridLayoutManager(requireContext(), 2, RecyclerView.HORIZONTAL, false)
            adapter = categoryAdapter
            setHasFixedSize(true)
            addItemDecoration(
                GridSpacingItemDecoration(resources.getDimensionPixelOffset(R.dimen.spacing_small))
            )
        }
        // The snap helper is attached after the layout manager is set, and it works on the
        // finished grid.
        GridSnapHelper().attachToRecyclerView(binding.categoryGrid)
        categoryAdapter.setOnItemClickListener(createImageViewModel::selectCategoryAt)
    }

    private fun showDailyLimitDialog(args: DailyLimitReachedArguments) {
        // This check stops a second dialog from stacking when dailyLimitArguments emits while one
        // is still open.
        if (DailyLimitReachedDialog.isShowing().not()) {
            val dialog = DailyLimitReachedDialog.newInstance(args)
            dialog.show(childFragmentManager, DailyLimitReachedDialog::class.java.simpleName)
            dialog.setOnRetryListener { homeViewModel.refreshDailyLimit() }
            dialog.setOnDismissListener { homeViewModel.dismissDailyLimit() }
            // Watching an ad goes to the queue through this fragment's view model, while retry and
            // dismiss go to HomeViewModel.
            dialog.setOnAdWatchedListener { createImageViewModel.navigateToQueue() }
        }
    }

    private fun setupInputListeners() {
        // Each change in the text goes to the view model. The pageState observer then submits
        // styles again only if the list has changed.
        binding.editTextPrompt.onTextChanged { createImageViewModel.setPromptText(it) }
        binding.clearButton.setOnClickListener { createImageViewModel.clearPromptText() }
        binding.createButton.setOnClickListener { createImageViewModel.onCreateButtonClicked(homeViewModel.isPremium) }
        binding.retryButton.setOnClickListener {
            // Unlike the first call in onViewCreated, this one passes force = true, along with the
            // premium flag read at the moment of the click.
            createImageViewModel.initPageViewState(
                force = true,
                isPremium = homeViewModel.isPremium
            )
        }
        binding.upgradeButton.setOnClickListener { homeViewModel.openPaywall() }
    }
}
