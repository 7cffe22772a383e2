/*
 * Holds the daily-limit popup's UI state and turns rewarded-ad state changes into a loading flag
 * plus one-shot show-ad and dismiss events. Call initialize before onRewardedAdStateChanged: until
 * state is set, every copy in that handler yields null and the loading flag is lost.
 */
package com.quasarix.ai.ui.home.createImage.dailyLimit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import fi.DailyLimitReachedState
import wf.BaseViewModel
import xf.RewardedAdState
import javax.inject.Inject

@HiltViewModel
class DailyLimitReachedViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {
    private val _state: MutableLiveData<DailyLimitReachedState> = MutableLiveData()
    private val _dismissEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    private val _showAdEvent: SingleLiveEvent<Any> = SingleLiveEvent()

    val state: LiveData<DailyLimitReachedState> get() = _state
    val dismissEvent: LiveData<Any> get() = _dismissEvent
    val showAdEvent: LiveData<Any> get() = _showAdEvent

    fun initialize(args: DailyLimitReachedArguments) {
        // Seeds state only once, so a second call, such as after the view is recreated, keeps the
        // current isLoading instead of resetting it.
        if (_state.value == null) {
            _state.value = DailyLimitReachedState(
                watchRewardedAdButtonEnabled = args.watchAdButtonEnabled
            )
        }
    }

    fun logPopupShown() {
        amplitudeEventLogger.logEvent(event = AnalyticsEvent.CREATE_POPUP_SHOWED)
    }

    fun onRewardedAdStateChanged(rewardedAdState: RewardedAdState) {
        when (rewardedAdState) {
            RewardedAdState.Loading -> _state.value = _state.value?.copy(isLoading = true)
            RewardedAdState.Failed -> _state.value = _state.value?.copy(isLoading = false)
            // Ready clears the loading flag before firing the show-ad event once. Dismissed only
            // fires the dismiss event and leaves state unchanged.
            RewardedAdState.Ready -> {
                _state.value = _state.value?.copy(isLoading = false)
                _showAdEvent.call()
            }
            RewardedAdState.Dismissed -> _dismissEvent.call()
            else -> Unit
        }
    }
}
