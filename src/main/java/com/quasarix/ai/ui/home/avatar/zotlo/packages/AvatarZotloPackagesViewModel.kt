/*
 * Drives a package-selection screen: it loads packages from the API, keeps only those whose ids
 * appear in a remote-config list for the current premium mode, tracks the selected tab, and
 * requests a form URL for the selected package. All screen data sits in one state LiveData, and
 * each change copies the current value. That value is null until initialize runs, so earlier
 * copies leave it null. Repository flows are collected on the IO dispatcher, and each result
 * switches to Main before writing LiveData. While a form URL request is running, isCreatingFormUrl
 * blocks tab changes and further create requests.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.packages

import uistate.AvatarZotloPackagesState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import com.quasarix.ai.data.remote.model.request.zotlo.ZotloCreateFormUrlRequest
import com.quasarix.ai.data.remote.model.request.zotlo.ZotloPackageResponse
import com.quasarix.ai.data.remote.model.request.zotlo.ZotloPackagesResponse
import df.SingleLiveEvent
import ff.isTrue
import ff.orZero
import jf.ResourceStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qf.ApiRepository
import rf.RemoteConfigRepository
import wf.BaseViewModel

/**
 * Hilt builds the instance, and init starts a package fetch and logs the landing event once per
 * instance, before initialize has supplied any state.
 */
@HiltViewModel
class AvatarZotloPackagesViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger,
) : BaseViewModel() {

    private val _state = MutableLiveData<AvatarZotloPackagesState>()
    val state: LiveData<AvatarZotloPackagesState> = _state

    private val _refetch = SingleLiveEvent<Any>()
    val refetch: LiveData<Any> = _refetch

    private val _formUrlError = SingleLiveEvent<Any>()
    val formUrlError: LiveData<Any> = _formUrlError

    /**
     * Carries the package id the request was made for, paired with the returned URL, or an empty
     * string when the response has no URL.
     */
    private val _formUrl = SingleLiveEvent<Pair<String, String>>()
    val formUrl: LiveData<Pair<String, String>> = _formUrl

    init {
        fetchZotloPackages()
        logLandingOpened()
    }

    fun selectFirstTab() {
        // Tabs are numbered 1 and 2, and clearTabSelection uses 0. Each tab change is ignored
        // while a form URL is being created.
        if (state.value?.isCreatingFormUrl.isTrue) return
        _state.value = state.value?.copy(selectedTab = 1)
    }

    fun selectSecondTab() {
        if (state.value?.isCreatingFormUrl.isTrue) return
        _state.value = state.value?.copy(selectedTab = 2)
    }

    fun retryFetch() {
        fetchZotloPackages()
    }

    fun logLandingOpened() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_ZOTLO_LANDING_OPENED)
    }

    fun logFormUrlCreated() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_ZOTLO_FORM_URL_CREATED)
    }

    fun createFormUrl() {
        // Returns without a request when no package is selected or the state is still null.
        val packageId = state.value?.selectedPackage?.packageId ?: return
        viewModelScope.launch(Dispatchers.IO) {
            apiRepository
                .createFormUrl(ZotloCreateFormUrlRequest(packageId))
                .collect { resource ->
                    when (resource.status) {
                        // Each branch moves to Main because LiveData values are set there directly
                        // rather than posted from the IO thread.
                        ResourceStatus.SUCCESS -> withContext(Dispatchers.Main) {
                            logFormUrlCreated()
                            _state.value = state.value?.copy(isCreatingFormUrl = false)
                            _formUrl.value =
                                packageId to (resource.data?.formUrl ?: "")
                        }
                        ResourceStatus.ERROR -> withContext(Dispatchers.Main) {
                            _state.value = state.value?.copy(isCreatingFormUrl = false)
                            _formUrlError.call()
                        }
                        // Setting this flag is what lets onCreateClicked and the tab methods
                        // reject input until SUCCESS or ERROR clears it.
                        ResourceStatus.LOADING -> withContext(Dispatchers.Main) {
                            _state.value = state.value?.copy(isCreatingFormUrl = true)
                        }
                    }
                }
        }
    }

    fun onCreateClicked() {
        // Stops a second tap during loading from starting a parallel request.
        if (state.value?.isCreatingFormUrl.isTrue) return
        createFormUrl()
    }

    fun clearTabSelection() {
        if (state.value?.isCreatingFormUrl.isTrue) return
        _state.value = state.value?.copy(selectedTab = 0)
    }

    fun fetchZotloPackages() {
        viewModelScope.launch(Dispatchers.IO) {
            apiRepository
                .zotloPackages()
                .collect { resource ->
                    when (resource.status) {
                        ResourceStatus.SUCCESS -> {
                            // Only ids from the remote-config list survive, in response order. For
                            // example, allowed ids {a, b, c} with a response of [a, x, b, c] give
                            // [a, b, c], so state is updated. A response of [a, x] gives one
                            // package and triggers refetch instead.
                            val filtered = filterPackages(resource.data)
                            // The screen needs exactly three packages; anything else is signalled instead of shown
                            if (filtered.size == 3) {
                                withContext(Dispatchers.Main) {
                                    _state.value = state.value?.copy(
                                        status = ResourceStatus.SUCCESS,
                                        packages = filtered,
                                    )
                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    _refetch.call()
                                }
                            }
                        }
                        // The error message is kept until the next LOADING result clears it.
                        ResourceStatus.ERROR -> withContext(Dispatchers.Main) {
                            _state.value = state.value?.copy(
                                status = ResourceStatus.ERROR,
                                errorMessage = resource.message,
                            )
                        }
                        ResourceStatus.LOADING -> withContext(Dispatchers.Main) {
                            _state.value = state.value?.copy(
                                status = ResourceStatus.LOADING,
                                errorMessage = null,
                            )
                        }
                    }
                }
        }
    }

    private fun filterPackages(data: ZotloPackagesResponse?): List<ZotloPackageResponse> {
        // A null state counts as not premium, so the standard id list is used.
        val premium = state.value?.premium.isTrue
        val ids =
            if (premium) remoteConfigRepository.premiumPackageIds() else remoteConfigRepository.standardPackageIds()
        return (data?.packages ?: emptyList()).filter { it.packageId in ids }
    }

    fun initialize(arguments: AvatarZotloPackagesArguments, premium: Boolean) {
        // Later calls keep the existing state, including the selected tab and premium flag.
        if (state.value != null) return
        _state.value = AvatarZotloPackagesState(
            pages = arguments.styleIds?.size.orZero(),
            premium = premium,
        )
    }

    fun setPremium(premium: Boolean) {
        // With a null state the comparison is false, so this continues. The fetch is rerun so that
        // filterPackages applies the id list matching the new mode.
        if (state.value?.premium == premium) return
        _state.value = state.value?.copy(premium = premium)
        fetchZotloPackages()
    }

    companion object
}
