/*
 * Holds the share screen's state as LiveData: publishUri wraps a Uri in a ShareState and sets it
 * synchronously, so it must run on the main thread.
 */
package com.quasarix.ai.ui.home.result.share

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import share.ShareState
import wf.BaseViewModel
import javax.inject.Inject

@HiltViewModel
class ShareViewModel @Inject constructor() : BaseViewModel() {

    private val mutableShareState = MutableLiveData<ShareState>()
    val shareState: MutableLiveData<ShareState> = mutableShareState

    fun publishUri(uri: Uri) {
        mutableShareState.value = ShareState(uri)
    }
}
