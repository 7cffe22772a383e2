/*
 * Holds the preview screen state and turns generation status callbacks into state changes and
 * one-shot events. startGeneration creates the state once, from the photos in the cache directory
 * plus the selected styles, and later changes only flip isLoading through copy.
 * onGenerateButtonClicked runs the use case on the IO dispatcher, which reports ResourceStatus
 * back through onTrainStatusChanged. isLoading blocks both paywall requests and new generation
 * starts.
 */
package com.quasarix.ai.ui.flows.forceSubs.preview

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import df.SingleLiveEvent
import ff.isTrue
import fg.AvatarStyle
import gg.AvatarDraft
import java.io.File
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import jf.ResourceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ng.AvatarGenerationState
import nj.ForceSubscriptionGenerateAvatarPackUseCase
import wf.BaseViewModel

@HiltViewModel
class ForceSubscriptionAfterAvatarPreviewViewModel @Inject constructor(
        private val application: Application,
        private val generateAvatarPackUseCase: ForceSubscriptionGenerateAvatarPackUseCase
) : BaseViewModel() {

    private val mutableState = MutableLiveData<AvatarGenerationState>()
    private val paywallEventSource = SingleLiveEvent<Any>()
    private val errorEventSource = SingleLiveEvent<Any>()
    private val successEventSource = SingleLiveEvent<Any>()

    val state: LiveData<AvatarGenerationState> = mutableState
    val paywallEvents: LiveData<Any> = paywallEventSource
    val errorEvents: LiveData<Any> = errorEventSource
    val successEvents: LiveData<Any> = successEventSource

    fun getCachedPhotoUris(): List<Uri> {
        // listFiles returns null when the directory is missing, which gives an empty list; the
        // file order is not sorted.
        return File(application.cacheDir, "generateAvatarPhotos").listFiles()
                ?.map(Uri::fromFile)
                ?: emptyList()
    }

    fun startGeneration(selectedStyles: List<AvatarStyle?>) {
        // Later calls are ignored, so styles passed after the first call never replace the stored
        // ones.
        if (mutableState.value == null) {
            val photos = getCachedPhotoUris()
            mutableState.setValue(AvatarGenerationState(photos, selectedStyles))
        }
    }

    fun requestPaywall() {
        // Paywall requests are dropped while a generation is loading.
        if (state.value?.isLoading.isTrue) {
            return
        }
        paywallEventSource.call()
    }

    fun emitError() {
        // If there is no state yet, copy is skipped and the value stays null, but the error event
        // still fires.
        mutableState.value = mutableState.value?.copy(isLoading = false)
        errorEventSource.call()
    }

    fun showLoading() {
        mutableState.value = mutableState.value?.copy(isLoading = true)
    }

    fun emitSuccess() {
        mutableState.value = mutableState.value?.copy(isLoading = false)
        successEventSource.call()
    }

    fun onGenerateButtonClicked(parameters: AvatarDraft) {
        // A new generation is not launched while one is reported as loading.
        if (state.value?.isLoading.isTrue) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            generateAvatarPackUseCase.generate(parameters, ::onTrainStatusChanged)
        }
    }

    private fun onTrainStatusChanged(status: ResourceStatus) {
        // LOADING shows progress, while SUCCESS and ERROR both clear isLoading before firing their
        // event.
        when (status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> emitSuccess()
            ResourceStatus.ERROR -> emitError()
        }
    }
}
