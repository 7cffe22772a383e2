/*
 * Loads avatar pack tasks from the API repository, converts each to a generated avatar pack and
 * exposes the result as AvatarPackState LiveData, with one-shot events for navigating to a result,
 * refreshing and errors. Creating the view model resets the state, logs an analytics event, starts
 * the first collection of the repository flow and starts a polling loop. The first load and a
 * swipe refresh collect the same flow on the IO dispatcher, then switch to Main before changing
 * state. They differ in how they treat loading and error emissions. Every state change goes
 * through updateViewState.
 */
package com.quasarix.ai.ui.home.avatar.packs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import com.quasarix.ai.data.remote.model.response.avatar.task.AvatarTask
import com.quasarix.ai.ui.home.avatar.result.AvatarResultResultArguments
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import jf.Resource
import jf.ResourceStatus
import kh.AvatarPackState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qf.ApiRepository
import result.valueOrNull
import wf.BaseViewModel
import javax.inject.Inject

@HiltViewModel
class AvatarPacksViewModel @Inject constructor(
    private val apiRepository: ApiRepository, private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    private val mutableViewState = MutableLiveData<AvatarPackState>()
    private val mutableResultEvent = SingleLiveEvent<AvatarResultResultArguments>()
    private val mutableRefreshEvent = SingleLiveEvent<Any>()
    private val mutableErrorEvent = SingleLiveEvent<Any>()

    companion object {
        // Passed to delay in milliseconds, so a poll runs every 30 seconds.
        const val REFRESH_INTERVAL = 30000L // Polling interval
    }

    val viewState: LiveData<AvatarPackState> = mutableViewState
    val resultEvent: LiveData<AvatarResultResultArguments> = mutableResultEvent
    val refreshEvent: LiveData<Any> = mutableRefreshEvent
    val errorEvent: LiveData<Any> = mutableErrorEvent

    private fun logPacksShowed() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_PACKS_SHOWED)
    }

    init {
        // Must run before anything else, because updateViewState leaves the state null while there
        // is no current value.
        resetViewState()
        logPacksShowed()
        fetchAvatarPacks()
        fetchAvatarPacksInBackgroundWithInterval()
    }

    fun fetchAvatarPacks() {
        viewModelScope.launch(Dispatchers.IO) {
            apiRepository.avatarPacksFlow().collect(FetchPacksCollector(this@AvatarPacksViewModel))
        }
    }

    private fun fetchAvatarPacksInBackgroundWithInterval() {
        viewModelScope.launch(Dispatchers.IO) {
            // After the delay, a failed fetch (valueOrNull gives null) skips the update, but the
            // loop still goes on to the next poll.
            delay(REFRESH_INTERVAL)
            valueOrNull(apiRepository.fetchAvatarTasks())?.let { packs ->
                withContext(Dispatchers.Main) {
                    // Polling replaces only the packs list and keeps status and isRefreshing as
                    // they are.
                    updateViewState { it.copy(
                        packs = packs.map { pack -> pack.toGeneratedAvatarPack() }
                    ) }
                }
            }
            // Launches a fresh coroutine for the next poll, so the loop runs until viewModelScope
            // is cancelled.
            fetchAvatarPacksInBackgroundWithInterval()
        }
    }

    fun onSwipeRefresh() {
        // The refreshing flag is cleared later, only by a success or error emission in
        // collectSwipedPacks.
        updateViewState { it.copy(isRefreshing = true) }
        updateViewStateOnSwipe()
    }

    private fun resetViewState() {
        mutableViewState.value = AvatarPackState()
    }

    fun triggerRefresh() {
        mutableRefreshEvent.call()
    }

    fun navigateToResult(packId: Int, packIndex: Int) {
        mutableResultEvent.value = AvatarResultResultArguments(packId, packIndex)
    }

    private fun updateViewState(block: (AvatarPackState) -> AvatarPackState) {
        // If the current value is null, block is skipped and null is written back.
        mutableViewState.value = viewState.value?.let(block)
    }

    private fun updateViewStateOnSwipe() {
        viewModelScope.launch(Dispatchers.IO) {
            apiRepository.avatarPacksFlow().collect(SwipePacksCollector(this@AvatarPacksViewModel))
        }
    }

    /**
     * Forwards each emission of the first-load flow to collectPacks.
     */
    private class FetchPacksCollector(private val model: AvatarPacksViewModel) :
        FlowCollector<Resource<List<AvatarTask>>> {

        override suspend fun emit(value: Resource<List<AvatarTask>>) {
            model.collectPacks(value)
        }
    }

    private class SwipePacksCollector(private val model: AvatarPacksViewModel) :
        FlowCollector<Resource<List<AvatarTask>>> {
        override suspend fun emit(value: Resource<List<AvatarTask>>) {
            model.collectSwipedPacks(value)
        }
    }

    private suspend fun collectPacks(resource: Resource<List<AvatarTask>>) {
        // Missing data becomes an empty list. This only matters for SUCCESS, the one branch that
        // stores packs.
        val packs = resource.data?.map { it.toGeneratedAvatarPack() } ?: emptyList()
        withContext(Dispatchers.Main) {
            when (resource.status) {
                ResourceStatus.SUCCESS -> updateViewState {
                    it.copy(
                        packs = packs, status = resource.status, isRefreshing = false
                    )
                }

                // Loading changes only the status, so any packs already shown stay visible.
                ResourceStatus.LOADING -> updateViewState {
                    it.copy(status = resource.status)
                }

                // On error the previous packs are kept and only the status and refreshing flag
                // change.
                ResourceStatus.ERROR -> updateViewState {
                    it.copy(
                        status = resource.status,
                        isRefreshing = false
                    )
                }

                else -> Unit
            }
        }
    }

    // After a swipe only success and error change the state; an error also raises the error event
    private suspend fun collectSwipedPacks(resource: Resource<List<AvatarTask>>) {
        val packs = resource.data?.map { it.toGeneratedAvatarPack() } ?: emptyList()
        withContext(Dispatchers.Main) {
            when (resource.status) {
                ResourceStatus.SUCCESS -> updateViewState {
                    it.copy(
                        packs = packs, status = resource.status, isRefreshing = false
                    )
                }

                // Unlike collectPacks, the status is left unchanged here.
                ResourceStatus.ERROR -> {
                    updateViewState { it.copy(isRefreshing = false) }
                    mutableErrorEvent.call()
                }

                else -> Unit
            }
        }
    }
}
