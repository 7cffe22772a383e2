/*
 * Runs the onboarding flow shown after avatar creation by sending screen destinations through one
 * event stream and one-shot signals (continue, skip, retry, close, finish, subscribe, error)
 * through separate ones that the UI observes. Style and gender choices build up one shared
 * AvatarDraft before the gender and generating-avatar screens open. The notification permission
 * result leads either to step four or to an email check that picks step two or step one. Granting
 * permission also registers a OneSignal observer that sends the push id to the API. Email entry,
 * from typing or Google sign-in, feeds the email step, and network and preference work runs on IO
 * in viewModelScope.
 */
package com.quasarix.ai.ui.flows.forceSubs

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.request.user.UpdatePushIdRequest
import com.quasarix.ai.data.remote.model.request.user.UpdateUserEmailRequest
import com.onesignal.OSSubscriptionStateChanges
import com.onesignal.OneSignal
import dagger.hilt.android.lifecycle.HiltViewModel
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import df.SingleLiveEvent
import ff.EmailValidator
import fg.AvatarStyle
import fh.Gender
import gg.AvatarDraft
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import of.PreferencesRepository
import pf.UserRepository
import qf.ApiRepository
import wf.BaseViewModel
import yf.OnBoardingNavigation

@HiltViewModel
class ForceSubscriptionAfterAvatarFlowViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val preferencesRepository: PreferencesRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger,
    private val userRepository: UserRepository
) : BaseViewModel() {
    /**
     * One draft instance lives as long as the ViewModel; submitStyles and submitGender change it
     * in place, and getAvatarDraft hands out that same object, so later screens read choices made
     * earlier.
     */
    private val avatarDraft = AvatarDraft()
    fun getAvatarDraft(): AvatarDraft = avatarDraft

    /**
     * The mutable events stay private; the LiveData properties below expose the same objects
     * read-only, so only this class can emit.
     */
    private val uiStateEvents: SingleLiveEvent<OnBoardingNavigation?> = SingleLiveEvent()
    private val continueEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    private val skipEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    private val retryEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    private val permissionEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    private val closeEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    private val finishEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    private val permissionResultEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    private val subscribeEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    private val errorEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    /**
     * Carries the Google account email to the UI; an account with no email is sent as an empty
     * string rather than null.
     */
    private val emailInput: SingleLiveEvent<String> = SingleLiveEvent()

    val uiState: LiveData<OnBoardingNavigation?> = uiStateEvents
    val continueEvents: LiveData<Any> = continueEvent
    val skipEvents: LiveData<Any> = skipEvent
    val retryEvents: LiveData<Any> = retryEvent
    val permissionEvents: LiveData<Any> = permissionEvent
    val closeEvents: LiveData<Any> = closeEvent
    val finishEvents: LiveData<Any> = finishEvent
    val permissionResultEvents: LiveData<Any> = permissionResultEvent
    val subscribeEvents: LiveData<Any> = subscribeEvent
    val errorEvents: LiveData<Any> = errorEvent

    val emailInputLive: LiveData<String> = emailInput

    /**
     * Acts only when the new state is subscribed and has a non-empty user id; an unsubscribed
     * change or an empty id sends nothing. The request runs in viewModelScope, so it stops if the
     * ViewModel is cleared.
     */
    private fun onSubscriptionChanged(changes: OSSubscriptionStateChanges) {
        if (changes.to.isSubscribed) {
            val pushId = changes.to.userId
            if (pushId.isNotEmpty()) {
                viewModelScope.launch(Dispatchers.IO) {
                    apiRepository.updatePushId(
                        UpdatePushIdRequest(pushId)
                    )
                }
            }
        }
    }

    fun fireSubscribe() {
        subscribeEvent.call()
    }

    fun showStepOne() {
        uiStateEvents.send(OnBoardingNavigation(R.id.stepOne))
    }

    fun showStepTwo() {
        uiStateEvents.send(OnBoardingNavigation(R.id.stepTwo))
    }

    fun showStepThree() {
        uiStateEvents.send(OnBoardingNavigation(R.id.stepThree))
    }

    fun showStepFour() {
        uiStateEvents.send(OnBoardingNavigation(R.id.stepFour))
    }

    /**
     * The styles are stored before navigating, so the gender screen and later steps find them in
     * the draft.
     */
    fun submitStyles(styles: List<AvatarStyle>) {
        avatarDraft.styles = styles
        uiStateEvents.send(OnBoardingNavigation(R.id.selectGenderFragment))
    }

    fun submitGender(gender: Gender) {
        avatarDraft.gender = gender
        uiStateEvents.send(OnBoardingNavigation(R.id.generatingAvatarFragment))
    }

    /**
     * The user is loaded on IO, then the code switches to Main to send the destination. A missing
     * user or a null email goes to step two; a user with an email goes to step one.
     */
    fun navigateToEmailOrCompleted() {
        viewModelScope.launch(Dispatchers.IO) {
            val user = userRepository.getUser()
            if (user?.email == null) {
                withContext(Dispatchers.Main) {
                    showStepTwo()
                }
            } else {
                withContext(Dispatchers.Main) {
                    showStepOne()
                }
            }

        }
    }

    fun showStepFive() {
        uiStateEvents.send(OnBoardingNavigation(R.id.stepFive))
    }

    fun fireFinish() {
        finishEvent.call()
    }

    fun fireContinue() {
        continueEvent.call()
    }

    fun notifyPermissionDenied() {
        viewModelScope.launch(Dispatchers.IO) {
            amplitudeEventLogger.logEvent(AnalyticsEvent.NOTIFICATION_PERMISSION_DENIED)
            preferencesRepository.saveNotificationPermissionDenied()
        }
    }

    fun notifyPermissionGranted() {
        viewModelScope.launch(Dispatchers.IO) {
            // The grant is logged only when no denial has been saved, so a user who first refused
            // and later allowed is not counted as granted.
            if (preferencesRepository.isNotificationPermissionDenied().not()) {
                amplitudeEventLogger.logEvent(AnalyticsEvent.NOTIFICATION_PERMISSION_GRANTED)
            }
        }
    }

    /**
     * A denial shows step four at once, while a grant waits for the asynchronous email check, so
     * its navigation arrives later.
     */
    fun onNotificationResult(notificationPermissionGranted: Boolean) {
        if (!notificationPermissionGranted) {
            showStepFour()
        } else {
            navigateToEmailOrCompleted()
        }
    }

    /**
     * An invalid email is ignored with no event. For a valid one, the update request is launched
     * and step one is shown straight away, without waiting for the server.
     */
    fun onEmailSubmitted(email: String) {
        if (EmailValidator.isValid(email)) {
            updateUserEmail(email)
            showStepOne()
            trackEmailEntered()
        }
    }


    fun onGoogleSignedIn(account: GoogleSignInAccount){
        emailInput.send(account.email.orEmpty())
    }

    /**
     * The exception is not inspected, so every Google sign-in error produces the same error event.
     */
    fun onGoogleError(exception: ApiException){
        errorEvent.call()
    }

    fun onPermissionDenied() {
        notifyPermissionDenied()
    }

    fun onPermissionGranted() {
        observeSubscription()
        notifyPermissionGranted()
    }

    /**
     * The result event fires after either branch, so observers see it whether permission was
     * granted or denied.
     */
    fun onPermissionResult(granted: Boolean) {
        if (granted) {
            onPermissionGranted()
        } else {
            onPermissionDenied()
        }
        permissionResultEvent.call()
    }

    fun fireSkip() {
        skipEvent.call()
    }

    fun fireRetry() {
        retryEvent.call()
    }

    fun firePermissionEvent() {
        permissionEvent.call()
    }

    /**
     * Called only from onPermissionGranted, so push-id updates begin only after the user allows
     * notifications.
     */
    private fun observeSubscription() {
        OneSignal.addSubscriptionObserver(this::onSubscriptionChanged)
    }

    private fun updateUserEmail(email: String) {
        viewModelScope.launch(Dispatchers.IO) {
            apiRepository.updateEmail(
                UpdateUserEmailRequest(email = email)
            )
        }
    }

    fun fireClose() {
        closeEvent.call()
    }

    /**
     * Logs on the caller's thread, unlike the permission events, which are logged on IO.
     */
    private fun trackEmailEntered() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_EMAIL_ENTERED)
    }
}
