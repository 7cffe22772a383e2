/*
 * Holds the gender choice as observable state and turns a confirm into an event. Every setter
 * assigns LiveData.value, so each must be called on the main thread.
 */
package com.quasarix.ai.ui.home.avatar.gender

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import fh.Gender
import common.GenderState
import javax.inject.Inject
import df.SingleLiveEvent
import wf.BaseViewModel

@HiltViewModel
class AvatarSelectGenderViewModel @Inject constructor() : BaseViewModel() {

    private val genderState = MutableLiveData<GenderState>()
    private val events = SingleLiveEvent<Gender>()

    init {
        // Seeds a default state so setGender has something to copy; without it the null-safe copy
        // keeps the state null and drops every choice.
        genderState.value = GenderState()
    }

    fun getEvents(): LiveData<Gender> = events
    fun getGender(): LiveData<GenderState>  = genderState

    fun submitGender(){
        // Falls back to OTHER when no gender has been chosen yet
        events.value = genderState.value?.gender?: Gender.OTHER
    }

    fun setGender(userGender:Gender){
        genderState.value = genderState.value?.copy(gender = userGender)
    }
}
