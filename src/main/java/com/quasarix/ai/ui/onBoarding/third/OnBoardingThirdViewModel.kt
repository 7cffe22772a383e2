/*
 * Drives the third onboarding step, where the user picks a style category and gets a generated
 * image saved to the device. Categories load from ApiRepository into the uiState LiveData. The
 * chosen position becomes a category id, and continuing sends a styling request, polls for the
 * result URL, downloads the bitmap and saves it to the gallery. Network and image work run on
 * Dispatchers.Default, but every LiveData write switches to Main first. setSelectedPosition must
 * run before onContinueButtonClicked, or only the analytics event is sent.
 */
package com.quasarix.ai.ui.onBoarding.third

import android.app.Application
import android.net.Uri
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import com.bumptech.glide.Glide
import dagger.hilt.android.lifecycle.HiltViewModel
import com.quasarix.ai.data.remote.model.request.styling.StylingRequest
import com.quasarix.ai.data.remote.model.response.category.CategoriesResponse
import df.SingleLiveEvent
import ff.BooleanUtils
import ff.GalleryImageSaver
import ff.IntegerUtils
import gf.ImageFormat
import javax.inject.Inject
import jf.ResourceStatus
import kj.UiState
import lj.CategoryItem
import nk.AppLogger
import qf.ApiRepository
import wf.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class OnBoardingThirdViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val app: Application,
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {
    private val mutableUiState = MutableLiveData<UiState>()
    private val mutableImageUri = SingleLiveEvent<Uri?>()
    private val mutableEvent = SingleLiveEvent<Any>()

    val uiState: LiveData<UiState> = mutableUiState
    val imageUri: LiveData<Uri?> = mutableImageUri
    val event: LiveData<Any> = mutableEvent

    init {
        amplitudeEventLogger.logEvent(AnalyticsEvent.ON_BOARDING_STYLES_SHOWED)
        // The state needs a starting value here because every later update is
        // uiState.value?.copy(...), which would stay null if no value existed.
        mutableUiState.value = UiState(status = ResourceStatus.LOADING)
        fetchCategories()
    }

    private fun fetchCategories() {
        // The emptiness check reads null when no categories list exists yet, and
        // BooleanUtils.orTrue decides whether to fetch.
        if (BooleanUtils.orTrue(uiState.value?.categories?.isEmpty())) {
            viewModelScope.launch(Dispatchers.Default) {
                apiRepository.getCategories().collect { resource ->
                    when (resource.status) {
                        ResourceStatus.SUCCESS -> {
                            // A SUCCESS resource must carry non-null data, since the !! throws
                            // otherwise.
                            onCategoriesFetchedSuccessfully(resource.data!!)
                        }

                        ResourceStatus.LOADING -> {
                            withContext(Dispatchers.Main) {
                                mutableUiState.value =
                                    uiState.value?.copy(status = ResourceStatus.LOADING)
                            }
                        }

                        ResourceStatus.ERROR -> {
                            withContext(Dispatchers.Main) {
                                mutableUiState.value =
                                    uiState.value?.copy(status = ResourceStatus.ERROR)
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    private suspend fun onCategoriesFetchedSuccessfully(response: CategoriesResponse) {
        // Each URL is plain concatenation, so thumbUrl "base/" plus thumb "a.png" gives
        // "base/a.png". No separator is added between the two parts.
        val categories = response.categories.map { category ->
            CategoryItem(
                id = category.id,
                imageUrl = response.thumbUrl + category.thumb,
                title = category.title
            )
        }

        withContext(Dispatchers.Main) {
            mutableUiState.value = uiState.value?.copy(
                status = ResourceStatus.SUCCESS,
                categories = categories
            )
        }
    }

    /**
     * Stores the id of the category at the selected grid position.
     */
    fun setSelectedPosition(position: Int) {
        // Because of getOrNull, an out-of-range position clears the selection to null instead of
        // throwing, for example position 5 when there are 3 categories.
        mutableUiState.value = uiState.value?.copy(
            selectedCategoryId = uiState.value?.categories?.getOrNull(position)?.id
        )
    }

    fun onContinueButtonClicked(selectedPrompt: String) {
        viewModelScope.launch(Dispatchers.Default) {
            val categoryId = uiState.value?.selectedCategoryId
            // The event is logged even with no selection, with categoryId reported as 0.
            amplitudeEventLogger.logEvent(
                AnalyticsEvent.ON_BOARDING_STYLES_SELECTED,
                mapOf("categoryId" to IntegerUtils.orZero(categoryId))
            )
            if (categoryId != null) {

                withContext(Dispatchers.Main) {
                    // isSubmitting is set to true before the network call, and only the failure
                    // branch below sets it back.
                    mutableUiState.value = uiState.value?.copy(isSubmitting = true)
                }

                val stylingRequest = StylingRequest(
                    selectedPrompt,
                    categoryId,
                    true,
                    null
                )
                // When styling fails or returns no requestId, the run block clears isSubmitting
                // and fires the event with no payload.
                apiRepository.styling(stylingRequest).getOrNull()?.requestId?.let {
                    requestForImage(it)
                } ?: run {
                    withContext(Dispatchers.Main) {
                        mutableUiState.value = uiState.value?.copy(isSubmitting = false)
                        mutableEvent.call()
                    }
                }
            }
        }
    }

    /**
     * Polls recursively at most about once per second until an imageUrl arrives or the coroutine
     * is cancelled. A 300 ms poll with no URL waits 700 ms before retrying, while a 1500 ms poll
     * retries at once.
     */
    private suspend fun requestForImage(requestId: String) {
        val timeInMillis = System.currentTimeMillis()
        apiRepository.polling(requestId).getOrNull()?.imageUrl?.let {
            onImageUrlReceived(it)
        } ?: run {
            val requestTimeDuration = System.currentTimeMillis() - timeInMillis
            if (requestTimeDuration > 1000) {
                requestForImage(requestId)
            } else {
                delay(1000 - requestTimeDuration)
                requestForImage(requestId)
            }
        }
    }

    private suspend fun onImageUrlReceived(imageUrl: String) {
        val uri = try {
            // submit().get() blocks the calling thread until the bitmap loads, which is why this
            // runs from the Default dispatcher.
            val bitmap = Glide.with(app)
                .asBitmap()
                .load(imageUrl)
                .submit()
                .get()

            // Save the bitmap
            GalleryImageSaver.saveBitmap(bitmap, app, ImageFormat.PNG).toUri()

        } catch (e: Exception) {
            // Any download or save failure is logged and emits a null Uri, so observers still get
            // a result.
            AppLogger.log(e.message.orEmpty())
            null
        }

        withContext(Dispatchers.Main) {
            mutableImageUri.value = uri
        }
    }

    /**
     * This reuses the same guard, so it only refetches when categories are absent or empty.
     */
    fun retryFetchCategories() {
        fetchCategories()
    }
}
