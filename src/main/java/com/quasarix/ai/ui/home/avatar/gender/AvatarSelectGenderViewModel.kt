package com.quasarix.ai.ui.home.avatar.gender

import androidx.lifecycle.LiveData
import androidx.lifecycle.u_2
import common.Gender
import common.GenderState
import javax.inject.Inject
import df.SingleLiveEvent
import wf.BaseViewModel

class AvatarSelectGenderViewModel @Inject constructor() : BaseViewModel() {

    private val genderState = u_2<GenderState>()
    /**
     * A single-shot event, so the confirmed gender is delivered once and not replayed after
     * rotation.
     */
    private val events = SingleLiveEvent<Gender>()

    private val genderStateLive:LiveData<GenderState> = genderState
    private val eventsLive: LiveData<Gender> = events

    init {
        // Seeds a default state so setGender always has a value to copy.
        genderState.n(GenderState())
    }

    fun getEvents(): LiveData<Gender> = eventsLive
    fun getGender(): LiveData<GenderState>  = genderStateLive

    fun submitGender(){
        // Falls back to OTHER when no gender has been chosen yet
        val currentGender = genderStateLive.f()?.gender?: Gender.OTHER
        events.n(currentGender)
    }

    fun setGender(userGender:Gender){
        // Copies the current state and changes only gender, keeping its other fields.
        genderState.n(genderState.f()?.copy(gender = userGender))
    }
}
