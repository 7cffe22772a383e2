/*
 * load(stepId) fetches the whole onboarding flow and keeps the entry whose step id matches, then
 * publishes its step and options. Any failure, including no matching entry, publishes the
 * exception's message to error instead. Each holder is private and exposed read-only. A later load
 * overwrites earlier values, and error is not cleared when a load succeeds.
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

/** One step of the server's onboarding flow, by id, with its options. */
@HiltViewModel
class OnboardSecondViewModel @Inject constructor(
    private val onboardingApiService: OnboardingApiService,
) : BaseViewModel() {

    private val mutableStep = MutableLiveData<Step>()
    val step: LiveData<Step> = mutableStep

    private val mutableOptions = MutableLiveData<List<Option>>()
    val options: LiveData<List<Option>> = mutableOptions

    private val mutableError = MutableLiveData<String?>()
    val error: LiveData<String?> = mutableError

    fun load(stepId: Int) {
        viewModelScope.launch {
            // first with a predicate throws when no entry has this step id, so a missing step ends
            // in onFailure. The exception's message may be null, which sets error to null.
            runCatching { onboardingApiService.getOnboardingFlow().first { it.step.id == stepId } }
                .onSuccess { item ->
                    mutableStep.value = item.step
                    // A null options list is published as an empty list, so observers of options
                    // never receive null from here.
                    mutableOptions.value = item.options.orEmpty()
                }
                .onFailure { mutableError.value = it.message }
        }
    }

    /** The fragment passes the option's ids on itself; nothing reads the choice here afterwards. */
    fun selectOption(option: Option) = Unit
}
