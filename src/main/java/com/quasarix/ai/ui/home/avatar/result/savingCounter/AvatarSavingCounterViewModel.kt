/*
 * Downloads image URLs and saves each to the gallery as JPEG while publishing progress.
 * startSaving must seed the counter with the total first, because an update is skipped while the
 * state is null. A failed image is logged and skipped, so saved can end below total, and
 * savingFinished fires once after the whole list either way.
 */
package com.quasarix.ai.ui.home.avatar.result.savingCounter

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import dagger.hilt.android.lifecycle.HiltViewModel
import ff.GalleryImageSaver
import gf.ImageFormat
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import df.SingleLiveEvent
import nk.AppLogger
import savingstate.SavingCounterState
import wf.BaseViewModel

@HiltViewModel
class AvatarSavingCounterViewModel @Inject constructor(
    private val application: Application
) : BaseViewModel() {

    private val mutableCounter = MutableLiveData<SavingCounterState>()
    private val mutableSavedCount = SingleLiveEvent<Int>()

    private val mutableSavingFinished = SingleLiveEvent<Any>()

    val counter: LiveData<SavingCounterState> = mutableCounter
    val savedCount: SingleLiveEvent<Int> = mutableSavedCount

    val savingFinished: SingleLiveEvent<Any> = mutableSavingFinished

    fun startSaving(images: List<String>) {
        // reset the counter, then save all images in the viewModel scope
        mutableCounter.value = SavingCounterState(total = images.size)
        // Holds the list size set up front, not the number of images that were actually saved.
        mutableSavedCount.value = images.size
        saveListImageToGallery(images)
    }

    fun saveListImageToGallery(imageUrlList: List<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            imageUrlList.forEachIndexed { index, url ->
                try {
                    // submit().get() blocks this IO thread until Glide has the bitmap, so images
                    // are fetched and saved one at a time.
                    val bitmap = Glide.with(application).asBitmap().load(url).submit().get()
                    GalleryImageSaver.saveBitmap(
                        bitmap,
                        application,
                        ImageFormat.JPEG
                    )
                    // update counter progress
                    withContext(Dispatchers.Main) {
                        // Each update copies the current state on Main; for example, with total 3
                        // and one failure, saved ends at 2.
                        mutableCounter.value = mutableCounter.value?.let { it.copy(saved = it.saved + 1) }
                    }
                } catch (e: Exception) {
                    AppLogger.log(e.message.orEmpty())
                }
            }

            withContext(Dispatchers.Main) {
                // signal that saving has finished
                mutableSavingFinished.call()
            }
        }
    }

}
