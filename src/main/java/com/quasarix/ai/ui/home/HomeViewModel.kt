package com.quasarix.ai.ui.home

import androidx.lifecycle.LiveData
import com.revenuecat.purchases.models.StoreProduct
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import javax.inject.Inject
import wf.BaseViewModel

/** The home screens' hub: they send their navigation, purchase and link actions here. */
@HiltViewModel
class HomeViewModel @Inject constructor() : BaseViewModel() {

    private val _purchaseEvent = SingleLiveEvent<StoreProduct>()
    /** The product whose store purchase the host activity starts. */
    val purchaseEvent: LiveData<StoreProduct> = _purchaseEvent

    private val _homeNavigation = SingleLiveEvent<Any?>()
    /** Asks the host activity to show home. */
    val homeNavigation: LiveData<Any?> = _homeNavigation

    /** A null product starts no purchase. */
    fun onProductSelected(product: StoreProduct?) {
        if (product != null) {
            _purchaseEvent.send(product)
        }
    }

    fun onHomeEvent() {
        _homeNavigation.call()
    }

    fun onHomeAction() {
        _homeNavigation.call()
    }
}
