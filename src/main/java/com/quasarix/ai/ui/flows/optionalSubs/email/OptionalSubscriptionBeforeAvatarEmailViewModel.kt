/*
 * Holds the email entry state for the fragment as LiveData and logs an Amplitude event when the
 * step is skipped.
 */
package com.quasarix.ai.ui.flows.optionalSubs.email

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import ig.EmailState
import wf.BaseViewModel

@HiltViewModel
class OptionalSubscriptionBeforeAvatarEmailViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    private val emailState = MutableLiveData<EmailState>()
    private val emailLiveData: LiveData<EmailState> = emailState

    init {
        // Gives updateEmail a value to copy; if the value were null, every update would stay null.
        emailState.value = EmailState()
    }

    fun state(): LiveData<EmailState> {
        return emailLiveData
    }

    fun updateEmail(email: String) {
        // Replaces only the first constructor field of EmailState and keeps the others.
        emailState.value = emailLiveData.value?.copy(email)
    }

    fun logEmailSkipped() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_EMAIL_SKIPPED)
    }
}
