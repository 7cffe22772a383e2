/*
 * Runs a paged onboarding screen in the optional-subscription flow, passing Next taps, back
 * presses and page swipes to a screen-scoped view model and passing its events on to the
 * activity-scoped flow view model. The screen view model owns the current page: its pageIndexLive
 * moves the pager, and each page the pager selects comes back through onPageSelected. The screen
 * does not leave on its own: Next on the last page calls navigateToPayment, and back on the first
 * page calls onOnboardBack.
 */
package com.quasarix.ai.ui.flows.optionalSubs.onboard

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import adapter.AvatarFlowOnboardAdapter
import com.quasarix.ai.R
import com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.addOnPageSelectedListener
import ff.observeNonNull
import lf.OptionalSubscriptionBeforeAvatarOnboardBinding
import javax.inject.Inject
import base.BaseFragment

@AndroidEntryPoint
class OptionalSubscriptionBeforeAvatarOnboardFragment : BaseFragment<OptionalSubscriptionBeforeAvatarOnboardBinding>() {

  @Inject
  lateinit var avatarFlowOnboardAdapter: AvatarFlowOnboardAdapter

  override fun getLayoutResId(): Int = R.layout.optional_subscription_before_avatar_onboard

  private val onboardViewModel by viewModels<OptionalSubscriptionBeforeAvatarOnboardViewModel>()
  /**
   * Scoped to the activity, unlike onboardViewModel, so it outlives this fragment and receives its
   * navigation calls.
   */
  private val flowViewModel by activityViewModels<OptionalSubscriptionBeforeAvatarFlowViewModel>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With this fragment as lifecycle owner, the callback only catches back presses while the
    // fragment is started, and it leaves every back decision to goBack.
    requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    onboardViewModel.run {
      state.observe(viewLifecycleOwner) { binding.state = it }
      nextEventTrigger.observe(viewLifecycleOwner) { flowViewModel.navigateToPayment() }
      pageIndexLive.observeNonNull(viewLifecycleOwner) { binding.viewPager.currentItem = it }
      backEventLive.observe(viewLifecycleOwner) { flowViewModel.onOnboardBack() }
    }
    initViewPager()
    bindViews()
  }

  private fun bindViews() {
    binding.run {
      nextButton.setOnClickListener { onboardViewModel.goNext() }
      termsText.movementMethod = LinkMovementMethod()
    }
  }

  private val onBackPressedCallback = object : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
      onboardViewModel.goBack()
    }
  }

  private fun initViewPager() {
    binding.viewPager.run {
      adapter = avatarFlowOnboardAdapter
      // Keeps every page alive, so swiping back and forth does not rebuild page views.
      offscreenPageLimit = avatarFlowOnboardAdapter.count
      addOnPageSelectedListener {
        onboardViewModel.onPageSelected(it)
      }
    }
  }
}
