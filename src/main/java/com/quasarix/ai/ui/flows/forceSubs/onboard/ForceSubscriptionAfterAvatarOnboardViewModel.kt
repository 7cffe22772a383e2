/*
 * Tracks the onboarding page in OnboardState and turns continue and back presses into page moves
 * or exit events. goNext stores the new index itself, while goBack only emits it and relies on the
 * fragment's page listener calling setPageIndex to update the state.
 */
package com.quasarix.ai.ui.flows.forceSubs.onboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import ff.orZero
import javax.inject.Inject
import wf.BaseViewModel
import wg.OnboardState

@HiltViewModel
class ForceSubscriptionAfterAvatarOnboardViewModel @Inject constructor() : BaseViewModel() {

    private val mutableState = MutableLiveData<OnboardState>()
    private val mutableNextEvent = SingleLiveEvent<Any?>()
    private val mutablePageIndex = SingleLiveEvent<Int>()
    private val mutableBackEvent = SingleLiveEvent<Any?>()

    val state: LiveData<OnboardState> = mutableState
    val nextEvent: SingleLiveEvent<Any?> = mutableNextEvent
    val pageIndex: LiveData<Int> = mutablePageIndex
    val backEvent: LiveData<Any?> = mutableBackEvent

    init {
        mutableState.value = OnboardState()
    }

    /**
     * From page 1, pageIndex 0 is emitted, and the state changes only after the pager reports the
     * move.
     */
    fun goBack() {
        val pageIndex = state.value?.pageIndex.orZero()
        when {
            pageIndex == 0 -> mutableBackEvent.call()
            else -> mutablePageIndex.value = pageIndex - 1
        }
    }

    // The page at index 2 is the last one; moving past it finishes the onboarding.
    fun goNext() {
        // From page 1, nextPage is 2, so it is emitted and stored; a further call on page 2 raises
        // nextEvent instead.
        when (val currentPage = state.value?.pageIndex.orZero()) {
            2 -> mutableNextEvent.call()
            else -> {
                val nextPage = currentPage + 1
                mutablePageIndex.value = nextPage
                mutableState.value = state.value?.copy(nextPage)
            }
        }
    }

    fun setPageIndex(pageIndex: Int) {
        // Keeps the state in step with pages reached by swiping or by goBack.
        mutableState.value = state.value?.copy(pageIndex)
    }
}
