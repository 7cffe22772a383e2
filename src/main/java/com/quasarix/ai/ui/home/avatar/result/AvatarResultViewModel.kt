/*
 * Backs the avatar pack result screen: it loads a pack's generation result, polls again while
 * photos are still generating, and exposes the photo lists plus one-shot save, error and
 * re-selection events as LiveData. initResultState must run first, because it seeds resultState
 * and starts the fetch, and every later state update copies that seeded value. Results go from
 * ApiRepository through handleAvatarPackResult, which fills both avatarPacks and resultState. The
 * save methods then read avatarPacks to build their URL lists. Coroutine work runs on
 * Dispatchers.Default and switches to Dispatchers.Main before any LiveData is written.
 */
package com.quasarix.ai.ui.home.avatar.result

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import cf.RcBillingHelper
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarAvailableStylesResponse
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGenerateInfoResponse
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGenerateResultResponse
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGeneratedPhotos
import com.quasarix.ai.data.remote.model.response.avatar.task.AvatarTaskState
import com.quasarix.ai.ui.home.avatar.result.singleSave.AvatarGenerateSingleSaveArguments
import df.SingleLiveEvent
import common.isSuccessful
import extensions.isNetworkAvailable
import jf.ResourceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import of.PreferencesRepository
import qf.ApiRepository
import rf.RemoteConfigRepository
import wf.BaseViewModel
import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel
import avatarresult.AvatarResultState
import reselection.PackReSelection

@HiltViewModel
class AvatarResultViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger,
    private val preferencesRepository: PreferencesRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val rcBillingHelper: RcBillingHelper,
    private val app: Application
) : BaseViewModel() {

    /**
     * Null until initResultState runs; the copy-based updates below leave it null if it was never
     * seeded.
     */
    private val resultState = MutableLiveData<AvatarResultState>()
    /**
     * Result entries of the latest pack response, the only source for the save URL lists and for
     * canSaveAll.
     */
    private val avatarPacks = MutableLiveData<List<AvatarGenerateInfoResponse>>()
    private val singleSaveEvent =
        SingleLiveEvent<AvatarGenerateSingleSaveArguments>()
    private val saveAllRequest = SingleLiveEvent<Any>()
    private val canSaveAll: SingleLiveEvent<Boolean?> =
        SingleLiveEvent<Boolean?>()
    private val saveAllUrls =
        SingleLiveEvent<MutableList<String>>()
    private val pendingSaveAll: SingleLiveEvent<Any?> =
        SingleLiveEvent<Any?>()
    private val noResultError: SingleLiveEvent<Any> = SingleLiveEvent<Any>()
    private val networkError: SingleLiveEvent<Any> =
        SingleLiveEvent<Any>()
    private val packReSelection: SingleLiveEvent<PackReSelection?> =
        SingleLiveEvent<PackReSelection?>()

    /**
     * Null means nothing has been saved yet, so the first single save always passes the cooldown
     * check.
     */
    private var lastSaveTime: Long? = null

    fun getResultStateLive(): LiveData<AvatarResultState> {
        return resultState
    }

    fun getSingleSaveEvent(): LiveData<AvatarGenerateSingleSaveArguments> {
        return singleSaveEvent
    }

    fun getSaveAllRequest(): LiveData<Any> {
        return saveAllRequest
    }

    fun getNetworkError(): LiveData<Any> {
        return networkError
    }

    fun getSaveAllUrls(): LiveData<MutableList<String>> {
        return saveAllUrls
    }

    fun getPackReSelection(): LiveData<PackReSelection?> {
        return packReSelection
    }

    fun getNoResultError(): LiveData<Any> {
        return noResultError
    }

    fun getPendingSaveAllLive(): LiveData<Any?> {
        return pendingSaveAll
    }

    fun getCanSaveAll(): LiveData<Boolean?> {
        return canSaveAll
    }

    fun getAvatarPacks(): LiveData<List<AvatarGenerateInfoResponse>> {
        return avatarPacks
    }

    /**
     * Besides emitting the request, it may schedule pendingSaveAll after a delay through
     * showRateUsIfNecessary.
     */
    fun onSaveAllRequested() {
        saveAllRequest.call()
        showRateUsIfNecessary()
    }

    /**
     * Emits networkError when offline, and noResultError when the remote flag is off or the user
     * is not premium; premium counts as false while resultState is unset. Otherwise it gathers
     * image4k from every photo of every pack and skips photos without one; for example, packs of 3
     * and 2 photos with one image4k missing yield 4 URLs. Nothing is emitted while avatarPacks is
     * still null.
     */
    fun loadSaveAllUrls() {
        logSaveAll4k()
            if (app.isNetworkAvailable()) {
                val isPremium = resultState.getValue()?.isPremium ?: false
                if (!(remoteConfigRepository.isSaveAll4kEnabled() &&
                    isPremium)
                ) {
                    noResultError.call()
                } else {
                    val packs: List<AvatarGenerateInfoResponse>? =
                        avatarPacks.value
                    if (packs != null) {
                        val urls =
                            ArrayList<String>()
                        for (avatarGenerateInfo in packs) {
                            for (generatedPhoto in avatarGenerateInfo.photos ?: emptyList()) {
                                generatedPhoto.image4k?.let {
                                    urls.add(
                                        it
                                    )
                                }
                            }
                        }
                        saveAllUrls.setValue(urls)
                    }
                }
            } else {
                networkError.call()
            }
    }

    fun onSaveAllCancelled() {
        logSaveAllCancelled()
    }

    /**
     * Only the first pack is checked. It is true when that pack has at least one photo with an
     * image4k, and false for null or empty packs or null photos.
     */
    fun updateCanSaveAll() {
        val packs = avatarPacks.value
        val firstPackPhotos =
            packs?.firstOrNull()?.photos
        val canSave =
            packs != null && firstPackPhotos != null && firstPackPhotos.count { it.image4k != null } > 0
        canSaveAll.setValue(canSave)
    }

    /**
     * Collects the standard image URL of each photo, one per photo, with no premium or remote flag
     * check; null photo lists count as empty.
     */
    fun saveAll() {
        logSaveAll()
        if (app.isNetworkAvailable()) {
            val packs = avatarPacks.value
            packs?.let {
                val urls: MutableList<String> =
                    ArrayList<String>()
                for (avatarGenerateInfo in it) {
                    for (generatedPhoto in avatarGenerateInfo.photos ?: emptyList()) {
                        urls.add(generatedPhoto.image)
                    }
                }
                saveAllUrls.setValue(urls)
            }
        } else {
            networkError.call()
        }
    }

    /**
     * The first call seeds the state and starts the fetch. Later calls only replace isPremium and
     * keep packIndex, packId and loaded data, so the fetch starts once per ViewModel.
     */
    fun initResultState(arguments: AvatarResultResultArguments, isPremium: Boolean) {
        if (resultState.value == null) {
            resultState.value = AvatarResultState(
                packIndex = arguments.packIndex,
                packId = arguments.packId,
                isPremium = isPremium
            )
            fetchAvatarPackResult(arguments.packId)
        } else {
            resultState.value = resultState.value?.copy(isPremium = isPremium)
        }
    }

    /**
     * Calls made within the cooldown are dropped without any event, and the timestamp moves only
     * after an event is emitted.
     */
    fun saveSinglePhoto(photo: AvatarGeneratedPhotos) {
        if (!isSaveCooldownOver()) return
        singleSaveEvent.setValue(
            AvatarGenerateSingleSaveArguments(
                photo.image,
                photo.image4k
            )
        )
        lastSaveTime = System.currentTimeMillis()
    }

    private fun isSaveCooldownOver(): Boolean {
        // The comparison is strict, so a call exactly 100 ms after the last save is still
        // rejected. With no earlier save, the difference is the full current time, far above 100.
        return System.currentTimeMillis() - (lastSaveTime ?: 0) > 100
    }

    /**
     * Does nothing if rate-us was already shown; otherwise it emits pendingSaveAll on the main
     * dispatcher after 1 s. The job is in viewModelScope, so clearing the ViewModel cancels it.
     */
    fun showRateUsIfNecessary() {
        viewModelScope
            .launch(Dispatchers.Default) {
                if (preferencesRepository.isRateUsShown()) {
                    return@launch
                }
                delay(1000)
                withContext(Dispatchers.Main) {
                    pendingSaveAll.call()
                }
            }
    }

    fun logPacksDetailsShown() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_PACKS_DETAILS_SHOWED)
    }

    private fun logSaveAll4k() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_SAVE_ALL_4K)
    }

    private fun logSaveAllCancelled() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_SAVE_ALL_CANCELLED)
    }

    private fun logSaveAll() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_SAVE_ALL)
    }

    /**
     * Each flow emission is handled on the main dispatcher. SUCCESS hands the non-null data to
     * handleAvatarPackResult, LOADING and ERROR change only the status and keep earlier data, and
     * other statuses are ignored.
     */
    fun fetchAvatarPackResult(packId: Int) {
        viewModelScope
            .launch(Dispatchers.Default) {
                apiRepository.getAvatarPackResultFlow(packId)
                    .collect { resource ->
                        withContext(Dispatchers.Main) {
                            when (resource.status) {
                                ResourceStatus.SUCCESS -> handleAvatarPackResult(
                                    packId,
                                    resource.data!!
                                )


                                ResourceStatus.LOADING -> resultState.value = resultState.value?.copy(
                                    status = resource.status
                                )

                                ResourceStatus.ERROR -> resultState.value = resultState.value?.copy(
                                    status = resource.status
                                )

                                else -> {

                                }
                            }
                        }
                    }
            }
    }

    private fun handleAvatarPackResult(
        packId: Int,
        response: AvatarGenerateResultResponse
    ) {
        // Progress counts the photos already present across all result entries against the
        // requested total.
        var photosQuantity = 0
        for (result in response.result) {
            val photos = result.photos ?: emptyList()
            photosQuantity += photos.size
        }
        // An unknown state string yields null, which counts as not generating.
        val isGenerating = AvatarTaskState.from(response.state)
            ?.let { !it.isCompleted } ?: false
        val taskState = AvatarTaskState.from(response.state)
        // For example, 12 photos of 40 requested gives 30. With a quantity of 0, the Double
        // division gives Infinity, so toInt gives Int.MAX_VALUE when photos exist and 0 for NaN
        // when none exist.
        val progress = (photosQuantity.toDouble() / response.quantity * 100).toInt()
        // Polling depends on isGeneration, not on isCompleted, so a state that is neither shows as
        // generating but schedules no further poll.
        val photosGenerating: Boolean = taskState?.isGeneration ?: false
        val titles = response.result.map { it.title }
        avatarPacks.value = response.result
        resultState.value = resultState.value?.copy(
            status = ResourceStatus.SUCCESS,
            isGenerating = isGenerating,
            progress = progress,
            taskState = taskState,
            titles = titles,
            result = response
        )
        // Each successful poll comes back here, so polling stops once the task state is no longer
        // in generation.
        if (photosGenerating) {
            fetchAvatarPackResultAgain(packId)
        }
    }

    // Polls the pack result again after a delay; failed requests are retried the same way.
    private fun fetchAvatarPackResultAgain(packId: Int) {
        // Each attempt is a new coroutine in viewModelScope. Retries have no count limit and stop
        // only when the scope is cancelled or a response ends generation.
        viewModelScope.launch(Dispatchers.Default) {
            delay(30_000)
            val result = apiRepository.getAvatarPackResult(packId)
            if (result.isSuccessful()) {
                withContext(Dispatchers.Main) {
                    // Only successful results reach the handler, which writes LiveData and so
                    // needs the main dispatcher.
                    handleAvatarPackResult(packId, result.getOrNull()!!)
                }
            } else {
                fetchAvatarPackResultAgain(packId)
            }
        }
    }

    /**
     * Expects a result already loaded into resultState and emits only once that result's state is
     * completed. Styles passed in take precedence over the response's availableStyles whenever
     * they are non-null.
     */
    fun publishReSelection(packId: Int, reSelectionAvailableStyles: List<AvatarAvailableStylesResponse>?) {
        val avatarResultResponse = resultState.getValue()?.result
        val isGenerationCompleted = AvatarTaskState.from(avatarResultResponse!!.state)
            ?.isCompleted ?: false
        val titles = avatarResultResponse.result.map { it.title }
        if (isGenerationCompleted) {
            packReSelection.value =
                PackReSelection(
                    titles = titles,
                    styleIds =
                    reSelectionAvailableStyles ?:
                    avatarResultResponse.availableStyles,
                    packId
                )
        }
    }

    companion object
}
