/*
 * Keeps the selected gender as screen state and emits it as a one-off event when confirmed.
 */
package com.quasarix.ai.ui.flows.forceSubs.gender

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import df.SingleLiveEvent
import fh.Gender
import kg.GenderUiState
import wf.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ForceSubscriptionAfterAvatarGenderViewModel @Inject constructor() : BaseViewModel() {

    private val mutableState = MutableLiveData<GenderUiState>()
    private val genderEvent = SingleLiveEvent<Gender>()

    init {
        mutableState.value = GenderUiState()
    }

    val state: LiveData<GenderUiState> = mutableState
    val genderEvents: LiveData<Gender> = genderEvent

    fun confirmGender() {
        // If there is no state or no gender in it, OTHER is sent instead.
        genderEvent.value = (state.value?.gender ?: Gender.OTHER)
    }

    fun selectGender(userGender: Gender) {
        // copy keeps all other fields of the state and replaces only the gender; the init block
        // ensures a state exists.
        mutableState.value = state.value?.copy(gender = userGender)
    }
}
