/*
 * Loads prompt categories from the repository and turns each loading, error or success emission
 * into an updated PromptsState exposed as LiveData. Creation logs an analytics event, seeds a
 * default state and starts the first fetch. Every update copies the current state, so the chosen
 * position survives status changes and refetches.
 */
package com.quasarix.ai.ui.onBoarding.second

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AnalyticsEvent
import bf.AmplitudeEventLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import ij.PromptsState
import jf.ResourceStatus
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import qf.ApiRepository
import wf.BaseViewModel

@HiltViewModel
class OnBoardingSecondViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    amplitudeEventLogger: AmplitudeEventLogger,
) : BaseViewModel() {

    private val mutableState = MutableLiveData<PromptsState>()
    val state: LiveData<PromptsState> = mutableState

    init {
        amplitudeEventLogger.logEvent(AnalyticsEvent.ON_BOARDING_PROMPTS_SHOWED)
        // Must come before fetchPrompts: each update copies state.value, and a null value would
        // leave every later copy null.
        mutableState.value = PromptsState()
        fetchPrompts()
    }

    private fun fetchPrompts() {
        // The flow is collected on IO, but each update switches to Main, where setting
        // LiveData.value is allowed.
        viewModelScope.launch(Dispatchers.IO) {
            apiRepository.getCategories()
                .collect { resource ->
                    withContext(Dispatchers.Main) {
                        when (resource.status) {
                            // Success replaces the prompt list; the !! throws if the resource
                            // carries no data or no prompts.
                            ResourceStatus.SUCCESS -> mutableState.value = state.value?.copy(
                                status = ResourceStatus.SUCCESS,
                                prompts = resource.data?.prompts!!
                            )
                            ResourceStatus.ERROR -> mutableState.value = state.value?.copy(status = ResourceStatus.ERROR)
                            ResourceStatus.LOADING -> mutableState.value = state.value?.copy(status = ResourceStatus.LOADING)
                        }
                    }
                }
        }
    }

    fun selectPrompt(promptPosition: Int) {
        // Only the selection changes; the status and prompts are kept from the current state.
        mutableState.value = state.value?.copy(selectedPosition = promptPosition)
    }

    fun retry() {
        // Starts a new collection with the same mapping, so the state passes through the loading
        // and result statuses again.
        fetchPrompts()
    }
}
