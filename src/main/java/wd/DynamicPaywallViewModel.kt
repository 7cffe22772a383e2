/*
 * Drives the paywall from one load call: it fetches the data-store response, matches its product
 * ids through the billing helper, then publishes media items and a PaywallUiState and starts a
 * repeating auto-swipe signal. Later calls change that state by copy, so the selection and the
 * terms choice last while the ViewModel lives. Continue, close, back and landing reach the screen
 * as one-off events.
 */
package wd

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cf.RcBillingHelper
import com.quasarix.ai.data.remote.api.ApiService
import com.quasarix.ai.data.remote.model.response.dataStore.MediaItem
import com.quasarix.ai.ui.home.subscriptions.dynamic.DynamicPaywallArguments
import com.revenuecat.purchases.models.StoreProduct
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import wf.BaseViewModel

/**
 * The dynamic paywall: its media and two products come from the backend's data store under the
 * paywall's key, the products' prices from the store. Without both products it sends [landingEvent].
 */
@HiltViewModel
class DynamicPaywallViewModel @Inject constructor(
    private val apiService: ApiService,
    private val rcBillingHelper: RcBillingHelper,
) : BaseViewModel() {

    private val mutableUiState = MutableLiveData<PaywallUiState>()
    private val mutableMediaItems = MutableLiveData<List<MediaItem>>()
    private val mutableLandingEvent = SingleLiveEvent<Any>()
    private val mutableCloseEvent = SingleLiveEvent<Any>()
    private val mutableExitEvent = SingleLiveEvent<Any>()
    private val mutableAutoSwipeEvent = SingleLiveEvent<Any>()
    private val mutablePurchaseEvent = SingleLiveEvent<StoreProduct?>()

    val uiState: LiveData<PaywallUiState> = mutableUiState
    val mediaItems: LiveData<List<MediaItem>> = mutableMediaItems
    val landingEvent: LiveData<Any> = mutableLandingEvent
    val closeEvent: LiveData<Any> = mutableCloseEvent
    val exitEvent: LiveData<Any> = mutableExitEvent
    val autoSwipeEvent: LiveData<Any> = mutableAutoSwipeEvent
    val purchaseEvent: LiveData<StoreProduct?> = mutablePurchaseEvent

    /**
     * These are kept outside the state. fromOnboarding follows each load call's arguments, and
     * termsAccepted keeps a choice made before the state exists, so the first PaywallUiState
     * starts with it.
     */
    private var fromOnboarding = false
    private var termsAccepted = false

    /** Loads the paywall once; a new view of the same screen keeps what was loaded. */
    fun load(arguments: DynamicPaywallArguments) {
        fromOnboarding = arguments.isFromOnboarding
        // A landing outcome leaves the state null, so a later load call fetches again.
        if (uiState.value != null) return
        viewModelScope.launch {
            // Any failure of the request counts as no response, which yields no products and so
            // the landing event.
            val response = runCatching { apiService.dataStore(arguments.paywallKey) }.getOrNull()
            val products = response?.getProducts().orEmpty().mapNotNull { rcBillingHelper.findProduct(it.id) }
            // Ids the billing helper can't find are dropped; if one of two products is missing,
            // the size is 1 and the landing event fires.
            if (products.size != 2) {
                mutableLandingEvent.call()
                return@launch
            }
            val titles = response!!.getMediaTitles()
            val videos = response.getMediaVideoUrls()
            // Titles and video URLs pair with image URLs by position; with three URLs and two
            // titles, the third item's title is null.
            mutableMediaItems.value = response.getMediaUrls()
                .mapIndexed { index, url -> MediaItem(url, videos.getOrNull(index), titles.getOrNull(index)) }
            mutableUiState.value =
                PaywallUiState(products, response.getSelectedProductIndex(), response.data?.ctaText, termsAccepted)
            // Runs until viewModelScope is cancelled when the ViewModel is cleared, signalling
            // once every 3000 ms.
            while (true) {
                delay(AUTO_SWIPE_MILLIS)
                mutableAutoSwipeEvent.call()
            }
        }
    }

    fun setTermsAccepted(accepted: Boolean) {
        termsAccepted = accepted
        uiState.value?.let { mutableUiState.value = it.copy(termsAccepted = accepted) }
    }

    fun onProductSelected(index: Int) {
        uiState.value?.let { mutableUiState.value = it.copy(selectedIndex = index) }
    }

    /** Buys the chosen product once the terms are accepted. */
    fun onContinueClicked() {
        val state = uiState.value ?: return
        // An index outside products gives a null selectedProduct, and that null is still sent.
        if (state.termsAccepted) mutablePurchaseEvent.value = state.selectedProduct
    }

    fun onCloseClicked() = mutableCloseEvent.call()

    /** Back leaves the app when the paywall came from onboarding, else it closes the paywall. */
    fun onBackPressed() = if (fromOnboarding) mutableExitEvent.call() else mutableCloseEvent.call()

    private companion object {
        const val AUTO_SWIPE_MILLIS = 3000L
    }
}
