/*
 * Holds the avatar feed's state and events in private holders, each exposed read-only through a
 * function. MutableLiveData is used for ui state, the component list, video styling and the
 * adapter index; SingleLiveEvent is used for the rest. Both entry points, start and launchFlow,
 * only call fetchComponents, which publishes a failed AvatarUiState. The three select methods
 * route a card, banner or tile into one shared component event stream.
 */
package common

import adapter.HomeComponent
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import df.SingleLiveEvent
import rewards.RewardKind

/**
 * The AI avatar feed of home's components design. No endpoint serves home components, so a start or
 * a retry ends failed with no components, and a component the adapter reports goes out as a
 * component event. Nothing in this version raises the other events.
 */
class AvatarViewModel : ViewModel() {

    private val state = MutableLiveData<AvatarUiState>()
    private val componentList = MutableLiveData<List<HomeComponent>>()
    private val componentEvents = SingleLiveEvent<HomeComponent>()
    private val pageVisible = SingleLiveEvent<Any>()
    private val navigate = SingleLiveEvent<Any>()
    private val back = SingleLiveEvent<Any>()
    private val reward = SingleLiveEvent<RewardKind>()
    private val sync = SingleLiveEvent<Any>()
    private val styling = MutableLiveData<Boolean>()
    private val change = SingleLiveEvent<HomeComponent>()
    private val close = SingleLiveEvent<Any>()
    private val feature = SingleLiveEvent<Bundle>()
    private val index = MutableLiveData<Int>()
    private val started = SingleLiveEvent<Any>()
    private val couple = SingleLiveEvent<Any>()
    private val search = SingleLiveEvent<Any>()
    private val shownBanner = SingleLiveEvent<Any>()
    private val reload = SingleLiveEvent<Any>()

    fun uiState(): LiveData<AvatarUiState> = state
    fun components(): LiveData<List<HomeComponent>> = componentList
    fun componentEvent(): LiveData<HomeComponent> = componentEvents
    fun pageVisibleEvent(): LiveData<Any> = pageVisible
    fun navigateEvent(): LiveData<Any> = navigate
    fun backEvent(): LiveData<Any> = back
    fun rewardEvent(): LiveData<RewardKind> = reward
    fun syncEvent(): LiveData<Any> = sync
    fun videoStyling(): LiveData<Boolean> = styling
    fun changeEvent(): LiveData<HomeComponent> = change
    fun closeEvent(): LiveData<Any> = close
    fun dynamicFeature(): LiveData<Bundle> = feature
    fun adapterIndex(): LiveData<Int> = index
    fun initEvent(): LiveData<Any> = started
    fun coupleSelected(): LiveData<Any> = couple
    fun searchEvent(): LiveData<Any> = search
    fun bannerShown(): LiveData<Any> = shownBanner
    fun reloadEvent(): LiveData<Any> = reload

    fun setupSource(categoryId: String, arguments: Bundle?) = Unit

    /**
     * All arguments are ignored, so this call has the same effect as calling fetchComponents
     * directly; launchFlow below behaves the same way.
     */
    fun start(source: String, backEnabled: Boolean, categoryId: String, section: String, sectionArguments: Bundle?, extra: Boolean) =
        fetchComponents()

    fun launchFlow(source: String, preloadFirst: Boolean, categoryId: String, section: String, sectionArguments: Bundle?) =
        fetchComponents()

    /**
     * This uses setValue, so it must be called on the main thread. Each call publishes a new
     * failed state, and LiveData notifies observers even when the new value equals the old one, so
     * a retry redraws the retry screen again.
     */
    fun fetchComponents() {
        state.value = AvatarUiState(failed = true)
    }

    /**
     * Cards, banners and tiles all go into the same stream, so an observer cannot tell which
     * selector sent an event; only the HomeComponent itself tells them apart.
     */
    fun selectCard(card: HomeComponent) = componentEvents.send(card)

    fun selectBanner(banner: HomeComponent) = componentEvents.send(banner)

    fun selectTile(tile: HomeComponent) = componentEvents.send(tile)

    fun updateCollection(collection: HomeComponent, subscribe: Boolean) = Unit

    fun openSeeAll(url: String?, enabled: Boolean, title: String?) = Unit

    fun onPremiumChanged(premium: Boolean) = Unit
}
