/*
 * Tracks which of three onboarding pages is showing and turns next or back requests into either a
 * page change or a one-shot event to leave the screen.
 */
package com.quasarix.ai.ui.flows.optionalSubs.onboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import ff.orZero
import javax.inject.Inject
import wf.BaseViewModel
import wg.OnboardState

@HiltViewModel
class OptionalSubscriptionBeforeAvatarOnboardViewModel @Inject constructor() :
  BaseViewModel() {

  private val mutableState = MutableLiveData<OnboardState>()
  private val nextEvent = SingleLiveEvent<Any>()
  private val pageIndexEvent = SingleLiveEvent<Int>()
  private val backEvent = SingleLiveEvent<Any>()

  val state: LiveData<OnboardState> = mutableState
  val nextEventTrigger: LiveData<Any> = nextEvent
  val pageIndexLive: LiveData<Int> = pageIndexEvent
  val backEventLive: LiveData<Any> = backEvent

  init {
    mutableState.value = OnboardState()
  }

  fun goBack() {
    val pageIndex = state.value?.pageIndex.orZero()
    // Only the target index is emitted here, so from page 1 it emits 0, and state changes later
    // through onPageSelected once the pager moves.
    if (pageIndex == 0) backEvent.call() else pageIndexEvent.value = pageIndex - 1
  }

  fun goNext() {
    val pageIndex = state.value?.pageIndex.orZero()
    // Page 2 is the last onboarding page
    if (pageIndex == 2) {
      nextEvent.call()
    } else {
      pageIndexEvent.value = pageIndex + 1
      // State is set here as well, so going from 0 to 1 updates it even before the pager reports
      // the selection.
      mutableState.value = state.value?.withPageIndex(pageIndex + 1)
    }
  }

  fun onPageSelected(pageIndex: Int) {
    mutableState.value = state.value?.withPageIndex(pageIndex)
  }
}
