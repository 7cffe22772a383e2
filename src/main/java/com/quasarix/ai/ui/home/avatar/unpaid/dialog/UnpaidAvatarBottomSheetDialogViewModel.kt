/*
 * On creation, fetches the user's purchase info and, for store purchases with a product id, looks
 * that product up through rcBillingHelper on the IO dispatcher. A found product is published
 * through state; a failed lookup instead fires a payload-less event, and other purchases publish
 * neither.
 */
package com.quasarix.ai.ui.home.avatar.unpaid.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cf.PurchaseSource
import cf.RcBillingHelper
import df.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pf.UserFlowRepository
import qf.ApiRepository
import wf.BaseViewModel
import yh.ProductUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class UnpaidAvatarBottomSheetDialogViewModel @Inject constructor(
    val userFlowRepository: UserFlowRepository,
    val rcBillingHelper: RcBillingHelper,
    private val apiRepository: ApiRepository,
) : BaseViewModel() {

    private val mutableState = MutableLiveData<ProductUiState>()
    /**
     * Fired with no value, only when the store lookup returns null.
     */
    private val mutableEvents = SingleLiveEvent<Any>()

    val state: LiveData<ProductUiState> = mutableState
    val events: LiveData<Any> = mutableEvents

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val purchaseInfo = userFlowRepository.getPurchaseInfo()
            val source = purchaseInfo?.purchaseSource
            val productId = purchaseInfo?.productId

            // Only store purchases with a known product id are looked up
            if (source != PurchaseSource.STORE || productId == null) return@launch

            val storeProduct = rcBillingHelper.findProduct(productId)

            if (storeProduct == null) {
                withContext(Dispatchers.Main) {
                    mutableEvents.call()
                }
                // Returning here keeps state unset when the product is missing.
                return@launch
            }

            // LiveData setValue must run on the main thread, hence the switch back from IO.
            withContext(Dispatchers.Main) {
                mutableState.value = ProductUiState(storeProduct)
            }
        }
    }
}
