/*
 * Holds the onboarding step's playback state as LiveData, starting from a state built with 0, and
 * logs an analytics event when the step is shown. The fragment passes in each video second, and
 * this class folds it into the state through withVideoTime.
 */
package com.quasarix.ai.ui.flows.common.onboard.steps.third

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import dg.VideoState as PlaybackState
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import wf.BaseViewModel

@HiltViewModel
class AvatarFlowOnboardThirdStepViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger,
) : BaseViewModel() {

    private val mutableState: MutableLiveData<PlaybackState> = MutableLiveData()
    val state: LiveData<PlaybackState> = mutableState

    init {
        mutableState.value = PlaybackState(0)
    }

    fun logStepShown() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_PROMPT_STEP_SHOWED)
    }

    /**
     * ExoPlayer invokes frame metadata listeners on its playback thread, so the update is posted
     * to Main, where setting LiveData.value is allowed.
     */
    fun videoTimeChanged(videoTimeInSeconds: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            mutableState.value = state.value?.withVideoTime(videoTimeInSeconds)
        }
    }
}
