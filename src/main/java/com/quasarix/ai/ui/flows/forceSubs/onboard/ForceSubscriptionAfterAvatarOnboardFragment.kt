/*
 * Runs a paged onboarding screen whose page position is owned by
 * ForceSubscriptionAfterAvatarOnboardViewModel. The continue button and the back key call into
 * that view model, and the index it emits moves the ViewPager. Swipes and programmatic page
 * changes are reported back through setPageIndex, so the stored state follows the visible page.
 * Reaching past the last page or backing out of the first one is forwarded to the activity-scoped
 * flow view model.
 */
package com.quasarix.ai.ui.flows.forceSubs.onboard

import adapter.AvatarFlowOnboardAdapter
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import base.BaseFragment as BaseBindingFragment
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.forceSubs.ForceSubscriptionAfterAvatarFlowViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.ForceSubscriptionAfterAvatarOnboardBinding
import ff.addOnPageSelectedListener as addPageChangeListener
import ff.observe as observeValue
import javax.inject.Inject

@AndroidEntryPoint
class ForceSubscriptionAfterAvatarOnboardFragment :
    BaseBindingFragment<ForceSubscriptionAfterAvatarOnboardBinding>() {

    override fun getLayoutResId() = R.layout.force_subscription_after_avatar_onboard

    @Inject
    lateinit var avatarFlowOnboardAdapter: AvatarFlowOnboardAdapter

    private val flowViewModel: ForceSubscriptionAfterAvatarFlowViewModel by activityViewModels()
    private val onboardViewModel: ForceSubscriptionAfterAvatarOnboardViewModel by viewModels()

    /**
     * Enabled from the start, so the back key always goes to the view model, which decides between
     * moving a page back and closing the flow.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = onboardViewModel.goBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with the fragment as lifecycle owner removes the callback when the fragment
        // is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The injected adapter is a fragment field that outlives the view, so it is detached here
        // to keep the destroyed pager from staying referenced.
        binding.viewPager.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onboardViewModel.state.observe(viewLifecycleOwner) {
            binding.state = it
            binding.executePendingBindings()
        }

        onboardViewModel.nextEvent.observe(viewLifecycleOwner) {
            // Finishing the last page hands control to the flow view model shared with the
            // activity.
            flowViewModel.showStepFive()
        }

        onboardViewModel.pageIndex.observeValue(viewLifecycleOwner) { pageIndex ->
            binding.viewPager.currentItem = pageIndex
        }

        onboardViewModel.backEvent.observe(viewLifecycleOwner) {
            // The view model raises this only when back is pressed on page 0.
            flowViewModel.fireClose()
        }

        initViewPager()
        bindListeners()
    }

    private fun bindListeners() {
        binding.continueButton.setOnClickListener { onboardViewModel.goNext() }
        binding.linksText.movementMethod = LinkMovementMethod()
    }

    private fun initViewPager() {
        binding.viewPager.apply {
            adapter = avatarFlowOnboardAdapter
            // Keeping as many offscreen pages as the adapter has pages keeps every page alive
            // while swiping.
            offscreenPageLimit = avatarFlowOnboardAdapter.count
            // Every page change, including ones driven by the pageIndex observer above, writes the
            // index back into the view model state.
            addPageChangeListener { onboardViewModel.setPageIndex(it) }
        }
    }
}
