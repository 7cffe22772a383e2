/*
 * Drives an avatar style picker: it loads the style list once, lets the user toggle styles up to a
 * cap from remote config, and then either hands back the chosen ids or starts avatar generation.
 * Generation starts only when an unused purchase receipt is present. In that case a request is
 * built from the receipt, matched against the package list, and kept in pendingRequest. That
 * request stays available for retryGenerate until a success clears it.
 */
package com.quasarix.ai.ui.home.avatar.styles

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cf.PackageSkuType
import cf.PurchaseSource
import ch.AvatarPackageRequest
import com.quasarix.ai.data.remote.model.response.avatar.billingPackage.AvatarPackage
import com.quasarix.ai.data.remote.model.response.avatar.style.AvatarStyleResponse
import com.quasarix.ai.data.remote.model.response.avatar.style.AvatarStylesResponse
import com.quasarix.ai.data.remote.model.response.user.NonUsedAvatarReceiptResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import ff.isTrue
import fh.Gender
import jf.ResourceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nj.GenerateAvatarUseCase
import qf.ApiRepository
import rf.RemoteConfigRepository
import pg.AvatarStylesState
import wf.BaseViewModel
import javax.inject.Inject

@HiltViewModel
class AvatarStylesViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val generateAvatarUseCase: GenerateAvatarUseCase,
    private val remoteConfigRepository: RemoteConfigRepository,
) : BaseViewModel() {

    /**
     * Every update copies the current value, so fields not named in a copy keep their previous
     * values.
     */
    private val mutableState = MutableLiveData<AvatarStylesState>()
    private val mutableSelectedStyleIds = SingleLiveEvent<List<Int>>()
    private val successEvent = SingleLiveEvent<Any?>()
    private val errorEvent = SingleLiveEvent<Any?>()
    private val limitEvent = SingleLiveEvent<Any?>()

    val state: LiveData<AvatarStylesState> = mutableState
    val selectedStyleIdsData: LiveData<List<Int>> = mutableSelectedStyleIds
    val successEventData: LiveData<Any?> = successEvent
    val errorEventData: LiveData<Any?> = errorEvent
    val limitEventData: LiveData<Any?> = limitEvent

    init {
        // The cap is read once here for display, but toggleStyle reads the config again on every
        // toggle.
        mutableState.value = AvatarStylesState(maxSelectable = remoteConfigRepository.maxSelectableStyles())
    }

    private var pendingRequest: AvatarPackageRequest? = null

    fun fetchAvatarStyles(arguments: AvatarStylesArguments) {
        // Styles are requested only while none are loaded, so repeat calls do nothing after a
        // success. After an error, styles are still null and a new call fetches again.
        if (state.value?.styles == null) {
            viewModelScope.launch(Dispatchers.IO) {
                apiRepository.getAvatarStyles(arguments.gender.value)
                    .collect { response ->
                        withContext(Dispatchers.Main) {
                            when (response.status) {
                                ResourceStatus.LOADING ->
                                    mutableState.value =
                                        state.value?.copy(status = ResourceStatus.LOADING)
                                ResourceStatus.SUCCESS -> onStylesLoaded(response.data!!)
                                ResourceStatus.ERROR ->
                                    mutableState.value =
                                        state.value?.copy(status = ResourceStatus.ERROR)
                            }
                        }
                    }
            }
        }
    }

    fun toggleStyle(position: Int) {
        // Toggles are ignored while generation is loading.
        if (state.value?.isLoading.isTrue) return
        val current = state.value?.styles
        // An out-of-range position or a list that has not loaded yet is ignored without any
        // signal.
        if (current != null && position in current.indices) {
            val item = current[position]
            val toggled = item.copy(selected = !item.selected)
            val updated = current.toMutableList().apply { set(position, toggled) }
            val selected = updated.count { it.selected }
            // Example: with a cap of 3 and three styles selected, selecting a fourth counts 4 > 3,
            // so the state is unchanged and limitEvent fires. Deselecting lowers the count, so it
            // always passes this check.
            if (selected <= remoteConfigRepository.maxSelectableStyles()) {
                mutableState.value = state.value?.copy(styles = updated, selectedCount = selected)
            } else {
                limitEvent.call()
            }
        }
    }

    fun resolveSelectedStyles(
        arguments: AvatarStylesArguments,
        nonUsedReceipt: NonUsedAvatarReceiptResponse?,
        avatarPackages: List<AvatarPackage>?,
    ) {
        // Ids keep list order, and the list is empty when no styles are loaded.
        val styleIds = state.value?.styles?.filter { it.selected }?.map { it.id } ?: emptyList()
        // With an unused receipt, generation starts immediately. Otherwise the ids are published
        // for the screen to act on.
        if (nonUsedReceipt != null) {
            buildAndGenerate(arguments.gender, styleIds, avatarPackages, nonUsedReceipt)
        } else {
            mutableSelectedStyleIds.value = styleIds
        }
    }

    private fun onStylesLoaded(avatarStylesResponse: AvatarStylesResponse) {
        val baseUrl = avatarStylesResponse.thumbUrl
        // The base and the image are joined with no separator. For example, base "B/" and image
        // "a.png" give "B/a.png", so any slash must already be in one of them.
        val styles = avatarStylesResponse.styles.map { style ->
            style.copy(image = "${baseUrl}${style.image}")
        }
        mutableState.value = state.value?.copy(styles = styles, status = ResourceStatus.SUCCESS)
    }

    private fun buildAndGenerate(
        gender: Gender,
        styleIds: List<Int>,
        avatarPackages: List<AvatarPackage>?,
        nonUsedReceipt: NonUsedAvatarReceiptResponse,
    ) {
        val paymentId = nonUsedReceipt.transactionId
        val productId = nonUsedReceipt.productId
        val packageType = PackageSkuType.fromProductId(productId)
        // Falls back to package id 1 when no package matches the purchased quantity
        val packageId = avatarPackages
            ?.find { it.quantity == packageType?.quantity }
            ?.id ?: 1
        val request = AvatarPackageRequest(
            purchaseProductId = productId.orEmpty(),
            purchaseOrderId = paymentId,
            count = packageId,
            gender = gender,
            styleIds = styleIds,
            purchaseSource = PurchaseSource.from(nonUsedReceipt.paymentType),
        )
        // The request is stored before launching so that retryGenerate can resend it if this
        // attempt fails.
        pendingRequest = request
        generateAvatarPack(request)
    }

    private fun generateAvatarPack(avatarRequest: AvatarPackageRequest) {
        viewModelScope.launch(Dispatchers.IO) {
            // The use case hands each status to the callback on the main thread, so the handlers
            // below may set LiveData values directly.
            generateAvatarUseCase.execute(avatarRequest) { status ->
                when (status) {
                    ResourceStatus.LOADING -> showGenerateLoading()
                    ResourceStatus.SUCCESS -> onGenerateSuccess()
                    ResourceStatus.ERROR -> showGenerateError()
                }
            }
        }
    }

    private fun showGenerateLoading() {
        mutableState.value = state.value?.copy(isLoading = true)
    }

    private fun onGenerateSuccess() {
        // isLoading is not reset here. Clearing pendingRequest makes later retryGenerate calls do
        // nothing.
        successEvent.call()
        pendingRequest = null
    }

    private fun showGenerateError() {
        // Clearing isLoading re-enables toggling, and pendingRequest is kept for a retry.
        mutableState.value = state.value?.copy(isLoading = false)
        errorEvent.call()
    }

    fun retryGenerate() {
        // Does nothing when no request is pending, either before any generation or after a
        // success.
        pendingRequest?.let { generateAvatarPack(it) }
    }
}
