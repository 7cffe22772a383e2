/*
 * Holds the sign-in methods screen state as LiveData, seeded with a default SignInMethodsState at
 * construction so any observer gets a value right away.
 */
package com.quasarix.ai.ui.home.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bh.SignInMethodsState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import wf.BaseViewModel

@HiltViewModel
class SignInMethodsViewModel @Inject constructor() : BaseViewModel() {

    private val mutableSignInMethods = MutableLiveData<SignInMethodsState>()
    val signInMethods: LiveData<SignInMethodsState> = mutableSignInMethods

    init {
        mutableSignInMethods.value = SignInMethodsState()
    }
}
