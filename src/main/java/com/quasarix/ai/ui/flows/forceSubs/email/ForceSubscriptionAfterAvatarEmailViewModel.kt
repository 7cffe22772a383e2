/*
 * Keeps the email-entry state as LiveData seeded with a default EmailState, exposes it read-only,
 * and logs when the email step is skipped.
 */
package com.quasarix.ai.ui.flows.forceSubs.email

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import ig.EmailState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import wf.BaseViewModel

@HiltViewModel
class ForceSubscriptionAfterAvatarEmailViewModel @Inject constructor(
    private val amplitudeEventLogger: AmplitudeEventLogger,
) : BaseViewModel() {

    private val emailState = MutableLiveData<EmailState>()
    private val emailLiveData: LiveData<EmailState> = emailState

    init {
        emailState.value = EmailState()
    }

    val email: LiveData<EmailState>
        get() = emailLiveData

    fun setEmail(email: String) {
        // copy replaces only the email and keeps EmailState's other fields; the init seed keeps
        // the current value non-null.
        emailState.value = emailLiveData.value?.copy(email = email)
    }

    fun logEmailSkipped() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_EMAIL_SKIPPED)
    }

}
