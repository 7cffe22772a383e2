/*
 * Holds the avatar style picker's state: it loads styles for a gender from ApiRepository at most
 * once, prefixes each image path with the response's thumbnail base URL, and publishes the result
 * through state. Toggling a position rewrites the list and the selected count, unless the new
 * count would exceed the remote-config limit, in which case errors fires and nothing changes.
 * updateSelectedStyles then emits the chosen items as AvatarStyle values through selectedStyles.
 */
package com.quasarix.ai.ui.flows.optionalSubs.styles

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.quasarix.ai.data.remote.model.response.avatar.style.AvatarStyleResponse
import com.quasarix.ai.data.remote.model.response.avatar.style.AvatarStylesResponse

import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent

import fg.AvatarStyle

import fh.Gender

import jf.ResourceStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import qf.ApiRepository

import rf.RemoteConfigRepository

import wf.BaseViewModel

import pg.AvatarStylesState

import javax.inject.Inject

@HiltViewModel
class OptionalSubscriptionBeforeAvatarStylesViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
): BaseViewModel() {

    private val stylesState = MutableLiveData<AvatarStylesState>()
    private val errorEvent = SingleLiveEvent<Any>()
    private val selectedStylesEvent = SingleLiveEvent<List<AvatarStyle>>()

    val state: LiveData<AvatarStylesState> = stylesState
    val errors: LiveData<Any> = errorEvent
    val selectedStyles: LiveData<List<AvatarStyle>> = selectedStylesEvent

    init {
        // Every later update goes through state.value?.copy, so without this seed value those
        // copies would all produce null.
        stylesState.value =
            AvatarStylesState(maxSelectable = remoteConfigRepository.maxSelectableStyles())
    }

    fun fetchAvatarStyles(gender: Gender) {
        // Styles are loaded only once
        if (state.value?.styles != null) return
        // Results are collected on IO, but each is handled on Main because LiveData.value may only
        // be set on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            apiRepository.getAvatarStyles(gender.value).collect { result ->
                withContext(Dispatchers.Main) {
                    when (result.status) {
                        ResourceStatus.SUCCESS -> updateStylesState(result.data!!)
                        ResourceStatus.ERROR -> stylesState.value =
                            state.value?.copy(status = ResourceStatus.ERROR)
                        ResourceStatus.LOADING -> stylesState.value =
                            state.value?.copy(status = ResourceStatus.LOADING)
                        else -> {}
                    }
                }
            }
        }
    }

    fun updateSelectedStyles() {
        val selectedStyles = state.value?.styles
            ?.filter { it.selected }
            ?.map { AvatarStyle(it.id, it.style, it.image) }
            ?: emptyList()
        // An empty selection emits nothing, so observers never receive an empty list.
        if (selectedStyles.isEmpty()) return
        selectedStylesEvent.value = selectedStyles
    }

    private fun updateStylesState(avatarStyles: AvatarStylesResponse) {
        // Image paths are relative to the thumbnail base URL
        val updatedStyles = avatarStyles.styles.map {
            // This is plain concatenation, so "base/" plus "a.png" gives "base/a.png", and any
            // separator has to come from one of the two strings.
            it.copy(image = avatarStyles.thumbUrl + it.image)
        }
        stylesState.value = state.value?.copy(
            styles = updatedStyles,
            status = ResourceStatus.SUCCESS
        )
    }

    fun toggleStyleSelection(position: Int) {
        // This returns without change if styles are not loaded yet or the position is out of
        // range.
        val oldItem = state.value?.styles?.getOrNull(position) ?: return
        val newItem = oldItem.copy(selected = !oldItem.selected)
        val modifiedList = state.value?.styles?.toMutableList()?.apply {
            this[position] = newItem
        } ?: return
        val selectedCount = modifiedList.count { it.selected }
        // With a limit of 3 and three styles selected, selecting a fourth gives a count of 4, so
        // the list stays as it was and errors fires. Deselecting lowers the count.
        if (selectedCount <= remoteConfigRepository.maxSelectableStyles()) {
            stylesState.value = state.value?.copy(
                styles = modifiedList,
                selectedCount = selectedCount
            )
        }
        else errorEvent.call()
    }

}
