/*
 * Gives the avatar generation screen a state LiveData seeded with a default AvatarGenerateState,
 * and logs the get-started analytics event through the injected AmplitudeEventLogger.
 */
package com.quasarix.ai.ui.home.avatar.generate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import gh.AvatarGenerateState
import javax.inject.Inject
import wf.BaseViewModel

@HiltViewModel
class AvatarGenerateViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    private val mutableState = MutableLiveData<AvatarGenerateState>()
    val state: LiveData<AvatarGenerateState> = mutableState

    init {
        mutableState.setValue(
            AvatarGenerateState()
        )
    }

    /**
     * The fragment calls this from onCreate, so the event fires on every fragment creation.
     */
    fun trackGetStarted() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_IMAGE_GET_STARTED)
    }
}
