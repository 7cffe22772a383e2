/*
 * Holds the screen's gender selection as display state and, on skip, emits a gender on a separate
 * event stream.
 */
package com.quasarix.ai.ui.flows.optionalSubs.gender

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import fh.Gender
import kg.GenderUiState as AvatarGenderState
import wf.BaseViewModel
import javax.inject.Inject

@HiltViewModel
class OptionalSubscriptionBeforeAvatarGenderViewModel @Inject constructor() : BaseViewModel() {

    private val mutableState: MutableLiveData<AvatarGenderState> = MutableLiveData()
    private val mutableGender: SingleLiveEvent<Gender> = SingleLiveEvent()
    val state: LiveData<AvatarGenderState> = mutableState
    val gender: LiveData<Gender> = mutableGender

    init {
        mutableState.value = AvatarGenderState()
    }

    fun selectDefaultGender() {
        // Emits whatever gender the state holds, for example FEMALE after a female tap, or OTHER
        // when none is held.
        mutableGender.value = mutableState.value?.gender ?: Gender.OTHER
    }

    fun selectGender(userGender: Gender) {
        // The copy keeps any other state fields unchanged.
        mutableState.value = state.value?.copy(gender = userGender)
    }
}
