/*
 * Holds the onboarding video's playback time as LiveData, starting at zero seconds, and logs an
 * analytics event when the step is shown. Each onVideoTimeChanged call replaces the state with
 * what withVideoTime returns for the current value.
 */
package com.quasarix.ai.ui.flows.common.onboard.steps.second

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import dg.VideoState
import wf.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class AvatarFlowOnboardSecondStepViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    private val mutableState = MutableLiveData<VideoState>()

    val state: LiveData<VideoState> = mutableState

    init {
        mutableState.value = VideoState(0)
    }

    fun logPromptShown() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_PROMPT_STEP_SHOWED)
    }

    fun onVideoTimeChanged(seconds: Int) {
        // LiveData.value may only be set on the main thread, so the update is launched there
        // whatever thread calls in.
        viewModelScope.launch(Dispatchers.Main) {
            mutableState.value = state.value?.withVideoTime(seconds)
        }
    }
}
