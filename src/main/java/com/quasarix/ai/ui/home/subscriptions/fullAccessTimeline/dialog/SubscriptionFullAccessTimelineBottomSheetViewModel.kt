/*
 * Builds the state for a full-access products bottom sheet once: product ids from remote config
 * are resolved through the billing helper and published through read-only LiveData. The productId
 * argument, passed through orZero, becomes selectedProductIndex.
 */
package com.quasarix.ai.ui.home.subscriptions.fullAccessTimeline.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cf.RcBillingHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import ff.orZero
import rf.RemoteConfigRepository
import wf.BaseViewModel
import wi.FullAccessTimelineState
import javax.inject.Inject

@HiltViewModel
class SubscriptionFullAccessTimelineBottomSheetViewModel
    @Inject
    constructor(
        private val remoteConfigRepository: RemoteConfigRepository,
        private val rcBillingHelper: RcBillingHelper,
    ) : BaseViewModel() {
        private val mutableState = MutableLiveData<FullAccessTimelineState>()
        val state: LiveData<FullAccessTimelineState> = mutableState

        fun loadProducts(productId: Int?) {
            // Only the first call ever sets state. Later calls, even with a different productId,
            // keep the first product list and selection.
            if (state.value != null) return

            // Ids that findProduct cannot resolve are dropped by mapNotNull. The list keeps
            // remote-config order but can be shorter than the configured ids, or empty.
            val products =
                remoteConfigRepository
                    .getFullAccessProductIds()
                    .mapNotNull { rcBillingHelper.findProduct(it) }

            mutableState.value =
                FullAccessTimelineState(
                    products = products,
                    selectedProductIndex = productId.orZero(),
                )
        }
    }
