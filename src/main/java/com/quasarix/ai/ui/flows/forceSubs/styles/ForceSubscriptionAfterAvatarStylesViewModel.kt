/*
 * Holds the avatar style picker state for one screen as a single AvatarStylesState in LiveData,
 * seeded with the remote-config selection limit. fetchAvatarStyles fills the list once,
 * toggleStyle edits it, and filterSelectedStyles reads it. Network results are collected on the IO
 * dispatcher, but each state write is switched to Main, because LiveData.setValue must run on the
 * main thread. A toggle that would pass the limit leaves the state unchanged and signals errors
 * instead.
 */
package com.quasarix.ai.ui.flows.forceSubs.styles

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.quasarix.ai.data.remote.model.response.avatar.style.AvatarStylesResponse

import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent

import fg.AvatarStyle

import fh.Gender

import jf.Resource
import jf.ResourceStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

import pg.AvatarStylesState

import qf.ApiRepository

import rf.RemoteConfigRepository

import wf.BaseViewModel

import javax.inject.Inject

@HiltViewModel
class ForceSubscriptionAfterAvatarStylesViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
) : BaseViewModel() {

    private val mutableState = MutableLiveData<AvatarStylesState>()
    private val mutableErrors = SingleLiveEvent<Any>()
    private val mutableSelectedStyles = SingleLiveEvent<List<AvatarStyle>>()

    init {
        // Seeding here gives the later state.value?.copy calls a non-null base; without it they
        // would set null.
        mutableState.setValue(AvatarStylesState(maxSelectable = remoteConfigRepository.maxSelectableStyles()))
    }

    val state: LiveData<AvatarStylesState> = mutableState
    val errors: LiveData<Any> = mutableErrors
    val selectedStyles: LiveData<List<AvatarStyle>> = mutableSelectedStyles

    fun fetchAvatarStyles(gender: Gender) {
        // Once styles are loaded, further calls return early, so the user's selections are not
        // overwritten by a refetch.
        if (state.value?.styles != null) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            apiRepository.getAvatarStyles(gender.value).collect(object : FlowCollector<Resource<AvatarStylesResponse>> {
                override suspend fun emit(value: Resource<AvatarStylesResponse>) {
                    withContext(Dispatchers.Main) {
                        when (value.status) {
                            ResourceStatus.SUCCESS -> applyStyles(value.data!!)
                            ResourceStatus.ERROR -> mutableState.setValue(
                                state.value?.copy(status = ResourceStatus.ERROR)
                            )

                            ResourceStatus.LOADING -> mutableState.setValue(
                                state.value?.copy(status = ResourceStatus.LOADING)
                            )

                            else -> {}
                        }
                    }
                }
            })
        }
    }

    fun filterSelectedStyles() {
        state.value?.styles
            ?.filter { it.selected }
            ?.map { AvatarStyle(it.id, it.style, it.image) }
            .let {
                // No event is sent when styles are not loaded (null) or when nothing is selected
                // (empty).
                if (it.isNullOrEmpty().not()) {
                    mutableSelectedStyles.setValue(it)
                }
            }
    }

    private fun applyStyles(avatarStylesResponse: AvatarStylesResponse) {
        val thumbUrl = avatarStylesResponse.thumbUrl
        // The image path is appended to thumbUrl with no separator: thumbUrl "t/" and image
        // "x.png" give "t/x.png".
        val styles = avatarStylesResponse.styles.map {
            it.copy(
                image = "$thumbUrl${it.image}"
            )
        }
        mutableState.setValue(state.value?.copy(status = ResourceStatus.SUCCESS, styles = styles))
    }

    fun toggleStyle(position: Int) {
        // getOrNull makes an out-of-range position a no-op.
        state.value?.styles?.getOrNull(position)?.let { style ->
            // Get current styles for modification
            val currentStyles = state.value?.styles?.toMutableList()?.apply {
                // Toggle selected status
                this[position] = style.copy(
                    selected = style.selected.not()
                )
            }

            // Calculate selected count
            val selectedCount = currentStyles?.count { it.selected } ?: 0

            // With a limit of 3 and three styles already selected, selecting a fourth gives a
            // count of 4, so the error fires and the old list stays. Deselecting lowers the count,
            // so it passes whenever the current count was within the limit.
            if (selectedCount <= remoteConfigRepository.maxSelectableStyles()) {
                mutableState.setValue(
                    state.value?.copy(
                        styles = currentStyles,
                        selectedCount = selectedCount
                    )
                )
            } else {
                mutableErrors.call()
            }
        }
    }

}
