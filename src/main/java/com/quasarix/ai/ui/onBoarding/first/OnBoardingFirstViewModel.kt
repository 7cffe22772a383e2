/*
 * Supplies the first onboarding screen's video Uri as read-only LiveData, filled from a raw
 * resource when the fragment asks. It also logs an analytics event for the screen being shown when
 * it is created.
 */
package com.quasarix.ai.ui.onBoarding.first

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import com.quasarix.ai.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import util.getResourceUri
import wf.BaseViewModel

@HiltViewModel
class OnBoardingFirstViewModel @Inject constructor(
    private val app: Application,
    amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    fun publishDefaultVideo() {
        this.mutableVideoUri.value = app.getResourceUri(R.raw.home_video)
    }

    private val mutableVideoUri = MutableLiveData<Uri>()
    val videoUri: LiveData<Uri> = mutableVideoUri

    /**
     * Runs once per view model instance, which outlives configuration changes, so a rotation does
     * not log the event again.
     */
    init {
        amplitudeEventLogger.logEvent(AnalyticsEvent.ON_BOARDING_GET_STARTED_SHOWED)
    }
}
