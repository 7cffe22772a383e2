/*
 * Holds the chosen saving option for an avatar result: postSavingOption wraps the 4K flag in a
 * SavingOption and sets it directly, so it must be called on the main thread, and observers read
 * it through the read-only savingOption.
 */
package com.quasarix.ai.ui.home.avatar.result.savingOptions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import sh.SavingOption
import wf.BaseViewModel

@HiltViewModel
class AvatarSavingOptionsViewModel @Inject constructor() : BaseViewModel() {

    private val mutableSavingOption = MutableLiveData<SavingOption>()
    val savingOption: LiveData<SavingOption> = mutableSavingOption

    fun postSavingOption(image4k: Boolean) {
        mutableSavingOption.value = SavingOption(image4k)
    }
}
