/*
 * Marks the app as rated when this ViewModel is created. It then turns a submitted star rating
 * into a one-shot positive or negative event plus an analytics event. The analytics call runs at
 * once, before the 500 ms delayed event reaches observers.
 */
package com.quasarix.ai.ui.home.rateUs

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import of.PreferencesRepository
import wf.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class RateUsDialogViewModel @Inject constructor(
    val preferencesRepository: PreferencesRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {
    /**
     * Private mutable event sources; observers see them only through the read-only LiveData
     * properties below.
     */
    private val positiveFeedbackEvent = SingleLiveEvent<Any>()
    private val negativeFeedbackEvent = SingleLiveEvent<Any>()

    val positiveFeedback: LiveData<Any> = positiveFeedbackEvent
    val negativeFeedback: LiveData<Any> = negativeFeedbackEvent

    init {
        viewModelScope.launch(Dispatchers.IO) {
            preferencesRepository.markAsRated()
        }
    }

    fun submitRating(rating: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            delay(500)
            withContext(Dispatchers.Main) {
                // Over 3 => happy, otherwise sad
                if (rating > 3) {
                    positiveFeedbackEvent.call()
                } else {
                    // Ratings of 3 or lower land here, so 3 is negative while 4 and 5 take the
                    // positive branch.
                    negativeFeedbackEvent.call()
                }
            }
        }
        logRating(rating)
    }

    fun logRating(rating: Int) {
        // The star count is sent as a string under the starCount key.
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.APP_RATED, mapOf("starCount" to rating.toString())
        )
    }
}
