/*
 * Shows a two-column grid of categories driven by OnBoardingThirdViewModel's uiState and reports
 * the tapped position back to that model. On continue, it passes the prompt name from the fragment
 * arguments to the model. When the model emits an image uri, the fragment hands it to the
 * activity-scoped OnBoardingViewModel, and each model event shows a generic error toast. While the
 * state is loading, touches on the list and back presses are ignored.
 */
package com.quasarix.ai.ui.onBoarding.third

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseFragment
import category.OnBoardingThirdAdapter
import com.quasarix.ai.R
import com.quasarix.ai.ui.onBoarding.OnBoardingViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.OnBoardingThirdBinding
import gf.GridSpacingItemDecoration
import ff.observeNonNull

@AndroidEntryPoint
class OnBoardingThirdFragment : BaseFragment<OnBoardingThirdBinding>() {
    override fun getLayoutResId(): Int = R.layout.on_boarding_third

    /**
     * Resolved once, on first access. API 33 and above use the typed getParcelable, while older
     * versions cast the untyped result. If the bundle entry is missing or of another type, the
     * first access throws.
     */
    private val navArgs by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("OnBoardingThirdArguments", OnBoardingThirdFragmentArguments::class.java)
            } else {
                it.getParcelable<Parcelable>("OnBoardingThirdArguments") as? OnBoardingThirdFragmentArguments
            }
        }!!
    }

    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        OnBoardingThirdAdapter()
    }
    private val model by viewModels<OnBoardingThirdViewModel>()
    private val activityModel by activityViewModels<OnBoardingViewModel>()

    /**
     * Enabled from the start. Back dismisses only when a uiState is bound and not loading. Before
     * the first state arrives, uiState is null, null == false is false, and the press is consumed
     * without effect.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (binding.uiState?.isLoading == false) activityModel.onDismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as owner ties the callback to its lifecycle, so it is removed when
        // the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        bindClicks()

        // executePendingBindings applies the new state to the views at once, before the list is
        // replaced and touch blocking is updated.
        model.uiState.observeNonNull(viewLifecycleOwner) {
            binding.uiState = it
            binding.executePendingBindings()
            adapter.submitList(it.categories)
            setLoading(it.isLoading)
        }
        model.imageUri.observe(viewLifecycleOwner) {
            // A failed save gives no picture to show on the paywall.
            it?.let(activityModel::onSecondPageSelected)
        }
        model.event.observe(viewLifecycleOwner) {
            Toast.makeText(
                requireContext(),
                R.string.something_went_wrong,
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * Runs on every state change. The new listener captures the current flag and replaces the
     * previous one, and returning true consumes the touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setLoading(isLoading: Boolean) {
        // Swallow touches on the list while loading
        binding.rvCategories.setOnTouchListener { _, _ -> isLoading }
        adapter.setLoading(isLoading)
    }

    private fun setupRecycler() {
        binding.rvCategories.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = this@OnBoardingThirdFragment.adapter
            addItemDecoration(
                GridSpacingItemDecoration(
                    resources.getDimensionPixelOffset(
                        R.dimen.grid_space
                    )
                )
            )
        }

        // The adapter reports positions only. The selection itself is stored and applied through
        // the model's uiState.
        adapter.setOnPageSelected {
            model.setSelectedPosition(it)
        }
    }

    private fun bindClicks() {
        binding.btnContinue.setOnClickListener {
            // This is the first read of navArgs, so invalid arguments fail here on tap rather than
            // at creation.
            model.onContinueButtonClicked(navArgs.promptName)
        }
        binding.btnRetry.setOnClickListener {
            model.retryFetchCategories()
        }
    }


}
