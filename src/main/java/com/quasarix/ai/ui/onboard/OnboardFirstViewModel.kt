/*
 * Calls the onboarding API once per load() and publishes three values from the first entry it
 * returns: that entry's step, the first of its options, and that option's next step id. Each value
 * sits in a private MutableLiveData and is exposed read-only. All three are set one after another
 * in the success block, on the main thread that viewModelScope runs on.
 */
package com.quasarix.ai.ui.onboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quasarix.ai.data.remote.api.onboarding.OnboardingApiService
import com.quasarix.ai.data.remote.model.response.onboarding.Option
import com.quasarix.ai.data.remote.model.response.onboarding.Step
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import wf.BaseViewModel

/** The first step of the server's onboarding flow and its first option; a failed load leaves the screen's defaults. */
@HiltViewModel
class OnboardFirstViewModel @Inject constructor(
    private val onboardingApiService: OnboardingApiService,
) : BaseViewModel() {

    private val mutableStep = MutableLiveData<Step?>()
    val step: LiveData<Step?> = mutableStep

    private val mutableOption = MutableLiveData<Option?>()
    val option: LiveData<Option?> = mutableOption

    private val mutableNextStepId = MutableLiveData<Int?>()
    val nextStepId: LiveData<Int?> = mutableNextStepId

    fun load() {
        viewModelScope.launch {
            // first() throws on an empty result. runCatching turns that, like any network error,
            // into a failure that nothing handles, so all three LiveData keep their earlier
            // values, which are null before any success.
            runCatching { onboardingApiService.getOnboardingFlow().first() }.onSuccess { item ->
                val option = item.options?.firstOrNull()
                mutableStep.value = item.step
                mutableOption.value = option
                // This is null both when the entry has no options (the list is null or empty) and
                // when its first option has no next step id.
                mutableNextStepId.value = option?.nextStepId
            }
        }
    }
}
