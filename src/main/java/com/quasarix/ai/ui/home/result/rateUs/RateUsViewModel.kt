/*
 * Holds the like or not-like choice for a rating prompt as LiveData and logs each user action
 * through the analytics logger. Creating the view model seeds a default state and, off the main
 * thread, records in preferences that the prompt was shown. The two choice handlers keep liked and
 * notLiked mutually exclusive, while onRated only logs.
 */
package com.quasarix.ai.ui.home.result.rateUs

import bf.AnalyticsEvent
import bf.AmplitudeEventLogger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import of.PreferencesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import wf.BaseViewModel
import ug.RateUsState
import javax.inject.Inject

@HiltViewModel
class RateUsViewModel @Inject constructor(
    preferencesRepository: PreferencesRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    private val mutableState = MutableLiveData<RateUsState>()
    val state: LiveData<RateUsState> = mutableState

    init {
        // Seeded at once so the copy calls in onLiked and onNotLiked find a value; on a null value
        // they would just set null again.
        mutableState.value = RateUsState()
        // Runs on the IO dispatcher once per view model instance, not once per click.
        viewModelScope.launch(Dispatchers.IO) {
            preferencesRepository.markRateUsShown()
        }
    }

    fun onLiked() {
        mutableState.value = mutableState.value?.copy(liked = true, notLiked = false)
        amplitudeEventLogger.logEvent(AnalyticsEvent.APP_LIKED)
    }

    fun onNotLiked() {
        mutableState.value = mutableState.value?.copy(notLiked = true, liked = false)
        amplitudeEventLogger.logEvent(AnalyticsEvent.APP_UNLIKED)
    }

    fun onRated() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.APP_RATED)
    }
}
