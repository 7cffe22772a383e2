package com.quasarix.ai.ui.home

import adapter.HomeComponent
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cf.LandingPage
import cf.PurchaseSource
import cf.RcBillingHelper
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.api.ApiService
import com.quasarix.ai.data.remote.model.request.avatar.flow.AvatarFlowPaidRequest
import com.quasarix.ai.data.remote.model.response.avatar.billingPackage.AvatarPackage
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarAvailableStylesResponse
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGenerateResultResponse
import com.quasarix.ai.data.remote.model.response.user.NonUsedAvatarReceiptResponse
import com.quasarix.ai.data.remote.model.response.user.UserFlowType
import com.quasarix.ai.push.NotificationPromptData
import com.quasarix.ai.ui.home.queue.QueueArguments
import com.quasarix.ai.ui.home.result.ResultArguments
import com.quasarix.ai.ui.home.avatar.packages.AvatarPackagesArguments
import com.quasarix.ai.ui.home.avatar.result.AvatarResultResultArguments
import com.quasarix.ai.ui.home.avatar.styles.AvatarStylesArguments
import com.quasarix.ai.ui.home.avatar.unpaid.UnpaidAvatarArguments
import com.quasarix.ai.ui.home.avatar.unpaid.zotlo.UnpaidAvatarZotloPaymentArguments
import com.quasarix.ai.ui.home.avatar.zotlo.packages.AvatarZotloPackagesArguments
import com.quasarix.ai.ui.home.avatar.zotlo.payment.AvatarZotloPaymentArguments
import com.quasarix.ai.ui.home.subscriptions.SubscriptionArguments
import com.quasarix.ai.ui.home.subscriptions.expiredReceipt.popup.ExpiredReceiptDiscountLandingPopupArguments
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.models.StoreProduct
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import dh.PaymentRequest
import dh.PurchaseRequest
import fh.Gender
import domain.AvatarPack
import items.ItemType
import items.SettingsItem
import javax.inject.Inject
import kotlinx.coroutines.launch
import pf.UserFlowRepository
import pf.UserRepository
import qf.ApiRepository
import rewards.RewardKind
import rf.RemoteConfigRepository
import wf.BaseViewModel
import xf.RewardedAdState
import yf.OnBoardingNavigation

/** The home screens' hub: they send their navigation, purchase and link actions here. */
@HiltViewModel
class HomeViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val app: Application,
    private val apiRepository: ApiRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val userFlowRepository: UserFlowRepository,
    private val rcBillingHelper: RcBillingHelper,
    private val userRepository: UserRepository,
    private val apiService: ApiService
) : BaseViewModel() {

    /** What home was opened for: the "HomeArguments" extra of HomeActivity's intent. */
    val homeArguments: HomeArguments? = savedStateHandle["HomeArguments"]

    private val mutablePremiumState = MutableLiveData(userRepository.getUser()?.isSubscribed == true)
    private val mutableRefreshFeedEvent = SingleLiveEvent<Any>()
    private val navigationEvent = SingleLiveEvent<OnBoardingNavigation>()
    private val closeEvent = SingleLiveEvent<Any>()
    private val intentEvent = SingleLiveEvent<Intent>()
    private val messageEvent = SingleLiveEvent<Int>()
    private val purchaseEvent = SingleLiveEvent<StoreProduct>()
    private val avatarPacksReload = SingleLiveEvent<Any>()
    private val purchaseResultEvent = SingleLiveEvent<cf.StoreProduct>()
    private val purchaseDialog = MutableLiveData<Boolean>()

    val premiumState: LiveData<Boolean> = mutablePremiumState
    val isPremium: Boolean get() = premiumState.value == true
    val refreshFeedEvent: LiveData<Any> = mutableRefreshFeedEvent
    val navigation: LiveData<OnBoardingNavigation> = navigationEvent
    val closeEvents: LiveData<Any> = closeEvent
    val intents: LiveData<Intent> = intentEvent
    val messages: LiveData<Int> = messageEvent
    val purchases: LiveData<StoreProduct> = purchaseEvent
    val avatarPacksReloadEvent: LiveData<Any> = avatarPacksReload

    /** A store purchase that went through: the product and its order id. */
    val purchaseResult: LiveData<cf.StoreProduct> = purchaseResultEvent

    /** True while a store purchase is under way. */
    val dialogVisibility: LiveData<Boolean> = purchaseDialog

    /** The user's first paid but unused avatar receipt, kept for the avatar screens. */
    var nonUsedAvatarReceipt: NonUsedAvatarReceiptResponse? = null
        private set

    private var avatarResultData: AvatarGenerateResultResponse? = null

    fun onCreateImageClicked() = navigate(R.id.createImageFragment)

    fun onSettingsClicked() = navigate(R.id.settingsFragment)

    fun navigateToAvatars() = navigate(R.id.avatarPacksFragment)

    /** Starts the avatar path of the user's flow: the Force or the Optional flow activity, else the home avatar screens. */
    fun onCreateAvatarClicked() {
        viewModelScope.launch {
            when (userFlowRepository.getPurchaseInfo()?.takeIf { it.shouldShow }?.userFlowType) {
                null -> navigate(R.id.avatarGenerateFragment)
                UserFlowType.FORCE_STORE_SUBS_DC_AFTER_AVATAR, UserFlowType.FORCE_ZOTLO_SUBS_AFTER_AVATAR -> startActivity(FORCE_FLOW)
                else -> startActivity(OPTIONAL_FLOW)
            }
        }
    }

    /** Keeps the receipt, and loads the packages (GET avatar/packages) its pack is matched to. */
    fun onNonUsedAvatarReceipt(receipt: NonUsedAvatarReceiptResponse) {
        nonUsedAvatarReceipt = receipt
        viewModelScope.launch { avatarPackages = runCatching { apiService.avatarPackages() }.getOrNull() }
    }

    fun onAvatarGenerateStartClicked() = navigate(R.id.avatarSelectGenderFragment)

    fun onAvatarGenerateCloseClicked() = closeSubscription()

    fun onGenderSelected(gender: Gender) =
        navigate(R.id.avatarStylesFragment, bundleOf("AvatarStylesArguments" to AvatarStylesArguments(gender)))

    /** Back to the feed, leaving the avatar screens opened over it. */
    fun navigateHome() = navigate(R.id.navigateHome)

    fun goBack() = closeSubscription()

    /** Opens the expired-receipt landing for the receipt whose choice dialog was answered. */
    fun onChoiceSelected(receiptId: Int) = navigate(
        R.id.expiredReceiptDiscountLandingFragment,
        bundleOf("ExpiredReceiptDiscountLandingPopupDialog" to ExpiredReceiptDiscountLandingPopupArguments(receiptId))
    )

    /** Opens the paywall the config selects: the scroll paywall where a scroll type is set, else its landing page's. */
    fun openPaywall() = navigate(
        if (remoteConfigRepository.getScrollType() > 0) {
            R.id.subscriptionScrollFragment
        } else {
            when (remoteConfigRepository.getLandingPage()) {
                LandingPage.FREE_TRIAL_SUBSCRIPTION -> R.id.subscriptionFragment
                LandingPage.LANDING -> R.id.subscriptionThirdFragment
                LandingPage.CAT -> R.id.subscriptionFourthFragment
                LandingPage.BEGGAR -> R.id.subscriptionTimelineFragment
                LandingPage.FULL_ACCESS_TIMELINE_LANDING -> R.id.subscriptionFullAccessTimelineFragment
                else -> R.id.subscriptionFirstFragment
            }
        },
        bundleOf("SubscriptionSecondArguments" to SubscriptionArguments(uri = null))
    )

    fun closeSubscription() = closeEvent.call()

    /** Buys [product] through the store; nothing happens before a paywall has its product. */
    fun purchase(product: StoreProduct?) {
        product?.let {
            purchaseDialog.value = true
            purchaseEvent.value = it
        }
    }

    /** The onboarding paywall's plan: a null product starts no purchase. */
    fun onProductSelected(product: StoreProduct?) = purchase(product)

    fun onHomeEvent() = closeSubscription()

    fun onHomeAction() = closeSubscription()

    fun onPurchaseCompleted(customerInfo: CustomerInfo, result: cf.StoreProduct) {
        purchaseDialog.value = false
        mutablePremiumState.value = customerInfo.entitlements.active.isNotEmpty()
        mutableRefreshFeedEvent.call()
        purchaseResultEvent.value = result
    }

    fun onPurchaseFailed() {
        purchaseDialog.value = false
        showMessage(R.string.purchase_failed)
    }

    /** Restores the store's purchases and the backend's; whether the user is premium follows. */
    fun restorePurchases() {
        viewModelScope.launch {
            val premium = rcBillingHelper.restore()
            mutablePremiumState.value = premium
            showMessage(if (premium) R.string.restore_done else R.string.restore_nothing_found)
        }
    }

    /** Opens the backend's subscription management page in the browser. */
    fun openManageSubscription() {
        viewModelScope.launch {
            apiRepository.createManageSubscriptionUrl()
                .onSuccess { openLink(it.url) }
                .onFailure { showMessage(R.string.something_went_wrong) }
        }
    }

    fun onSettingItemClicked(item: SettingsItem) = when (item.type) {
        ItemType.TERMS_OF_USE -> openTermsOfUse()
        ItemType.PRIVACY_POLICY -> openPrivacyPolicy()
        ItemType.COUPLE -> Unit
    }

    fun openTermsOfUse() = openLink(app.getString(R.string.terms_url))

    fun openPrivacyPolicy() = openLink(app.getString(R.string.privacy_url))

    /** A prompt a push brought: the "NotificationPromptData" extra of HomeActivity's intent. */
    val notificationPrompt: LiveData<NotificationPromptData> = savedStateHandle.getLiveData("NotificationPromptData")

    /** No rewarded ad plays on home, so these never emit. */
    val rewardedAdState: LiveData<RewardedAdState> = MutableLiveData()
    val retryEventLive: LiveData<Any> = MutableLiveData()
    val saveToGalleryEventLive: LiveData<Any> = MutableLiveData()

    /** True while the queue screen is on screen. */
    var isQueueShowing = false
        private set

    fun openQueue(arguments: QueueArguments) = navigate(R.id.queueFragment, bundleOf("QueueArguments" to arguments))

    /** A free user tapped a premium category. */
    fun onEventTriggered() = openPaywall()

    /** Reads the user's count of created images again from the backend. */
    fun refreshDailyLimit() {
        viewModelScope.launch { userRepository.refresh() }
    }

    fun dismissDailyLimit() = showMessage(R.string.daily_limit_come_back)

    fun onQueueStarted() {
        isQueueShowing = true
    }

    fun onQueueStopped() {
        isQueueShowing = false
    }

    /** Leaves the queue: a second back press in a row, or a failed styling. */
    fun onShortTap() = closeEvent.call()

    /** Opens the result in place of the queue, so back from it returns to create image. */
    fun showResult(uri: Uri, artWorkName: String) =
        navigate(R.id.action_show_result, bundleOf("ResultArguments" to ResultArguments(uri, artWorkName)))

    fun onBackPressed() = closeEvent.call()

    fun onArtworkUnliked() = closeEvent.call()

    fun onLandingEvent() = mutableRefreshFeedEvent.call()

    fun onSaveFailed() = showMessage(R.string.result_save_failed)

    fun onAltSaveFailed() = showMessage(R.string.result_save_failed)

    fun shareLink(uri: Uri) = share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, uri.toString()))

    fun shareImage(uri: Uri) = share(Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri))

    fun download(uri: Uri) {
        intentEvent.value = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    private fun share(intent: Intent) {
        intentEvent.value = Intent.createChooser(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null)
    }

    fun openAvatarResult(arguments: AvatarResultResultArguments) =
        navigate(R.id.avatarResultFragment, bundleOf("AvatarResultResultArguments" to arguments))

    fun onAvatarPacksRefreshed() = avatarPacksReload.call()

    /** An unpaid pack's action: its landing, paid the way the user's flow says. */
    fun onAvatarPackAction(pack: AvatarPack, position: Int) {
        viewModelScope.launch {
            val info = userFlowRepository.getPurchaseInfo()
            val images = pack.result.orEmpty().flatMap { it.photos.orEmpty() }.map { it.image }.shuffled()
            val arguments = UnpaidAvatarArguments(
                pack.id, info?.productId.orEmpty(), info?.purchaseSource ?: PurchaseSource.STORE, pack.quantity, images,
                position, R.id.avatarPacksFragment
            )
            navigate(R.id.unpaidAvatarFragment, bundleOf("UnpaidAvatarArguments" to arguments))
        }
    }

    fun onBackClicked() = closeSubscription()

    fun setAvatarResultData(data: AvatarGenerateResultResponse?) {
        avatarResultData = data
    }

    fun getAvatarResultOptions() = isPremium

    fun getRegenerateOptions(): List<AvatarAvailableStylesResponse>? = avatarResultData?.availableStyles

    fun closeAvatarResult() = closeSubscription()

    fun onAvatarNoResult() = showMessage(R.string.avatar_no_result)

    fun onAvatarNetworkError() = showMessage(R.string.avatar_no_network)

    private var avatarPackages: List<AvatarPackage>? = null

    /** The chosen styles: the packages screen follows, Zotlo's where the user's flow pays by card, else the store's. */
    fun updateSelectedStyles(gender: Gender, styleIds: List<Int>?) {
        viewModelScope.launch {
            avatarPackages = runCatching { apiService.avatarPackages() }.getOrNull()
            if (userFlowRepository.getPurchaseInfo()?.purchaseSource == PurchaseSource.CREDIT_CARD) {
                navigate(
                    R.id.avatarZotloPackagesFragment,
                    bundleOf("AvatarZotloPackagesArguments" to AvatarZotloPackagesArguments(gender, styleIds))
                )
            } else {
                navigate(R.id.avatarPackagesFragment, bundleOf("AvatarPackagesArguments" to AvatarPackagesArguments(gender, styleIds)))
            }
        }
    }

    /** The backend's avatar packages (GET avatar/packages), to match a purchase to its package. */
    fun avatarPackages() = avatarPackages

    fun packagesConfig() = isPremium

    fun packagesRefreshEvent(): LiveData<Boolean> = premiumState

    /** A new pack is being made: back to the feed's data and on to the packs. */
    fun refreshHome() {
        mutableRefreshFeedEvent.call()
        navigateToAvatars()
    }

    /** Zotlo has no packages to offer: the store's packages with the same choice. */
    fun onAvatarPackagesCompleted(arguments: AvatarZotloPackagesArguments) = navigate(
        R.id.avatarPackagesFragment,
        bundleOf("AvatarPackagesArguments" to AvatarPackagesArguments(arguments.gender, arguments.styleIds))
    )

    fun openPayment(arguments: AvatarZotloPackagesArguments, productId: String, formUrl: String) = navigate(
        R.id.avatarZotloPaymentFragment,
        bundleOf("AvatarZotloPaymentArguments" to AvatarZotloPaymentArguments(formUrl, productId, arguments.gender, arguments.styleIds))
    )

    fun onLeaveRequested() = closeSubscription()

    /** An unpaid task bought in the store: the backend is told it is paid. */
    fun onPurchaseRequested(request: PurchaseRequest) =
        markPaid(request.taskId, purchaseResultEvent.value?.orderId.orEmpty(), request.sku, request.paymentType)

    /** Opens the card form for the unpaid task [taskId]. */
    fun startPayment(formUrl: String, taskId: Int, productId: String, price: String, openedFragmentId: Int) = navigate(
        R.id.unpaidAvatarZotloPaymentFragment,
        bundleOf("UnpaidAvatarZotloPaymentArguments" to UnpaidAvatarZotloPaymentArguments(formUrl, taskId, productId, price))
    )

    fun handlePaymentRequest(request: PaymentRequest) = markPaid(request.taskId, request.orderId, request.productId, request.source)

    private fun markPaid(taskId: Int, orderId: String, productId: String, source: PurchaseSource) {
        viewModelScope.launch {
            runCatching { apiService.avatarFlowPaid(AvatarFlowPaidRequest(taskId, orderId, productId, source.value)).close() }
                .onSuccess { refreshHome() }
                .onFailure { showMessage(R.string.something_went_wrong) }
        }
    }

    private fun navigate(@IdRes destId: Int, args: Bundle? = null) {
        navigationEvent.value = OnBoardingNavigation(destId, args)
    }

    private fun startActivity(className: String) {
        intentEvent.value = Intent().setClassName(app, className)
    }

    private fun openLink(url: String) {
        intentEvent.value = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }

    private fun showMessage(@StringRes message: Int) {
        messageEvent.value = message
    }

    fun onSubscriptionSkipped() = closeSubscription()

    /** A paywall whose products the store does not have: it says so and closes. */
    fun onSubscriptionProductsUnavailable() {
        showMessage(R.string.paywall_products_unavailable)
        closeSubscription()
    }

    /** Home asks for no terms of its own, so a paywall's continue is open. */
    val termsAccepted: LiveData<Boolean> = MutableLiveData(true)

    /** The dynamic paywall could not be loaded. */
    fun handlePaywallEvent() = onSubscriptionProductsUnavailable()

    /** The expired-receipt offer's main button: buys the offered product. */
    fun onPrimaryAction(productId: String?) = purchase(productId?.let { rcBillingHelper.findProduct(it) })

    /** The expired-receipt offer's other button: the regular paywall instead. */
    fun onSecondaryAction() = openPaywall()

    private val navigateBackEvent = SingleLiveEvent<Boolean>()

    /** True when a paywall's upsell was closed and the paywall under it should go back too. */
    fun navigateBackRequested(): LiveData<Boolean> = navigateBackEvent

    fun onUpsellClosed() = navigateBackEvent.send(true)

    fun navigateBack() = closeSubscription()

    // What the AI avatar screen of the components design (ui/home/components, not reached) reports;
    // what this home has no counterpart for does nothing.
    fun currentSource() = "home"
    fun onPageVisible() = Unit
    fun navigate() = Unit
    fun updateReward(reward: RewardKind) = Unit
    fun sync() = Unit
    fun applyVideoStyling(enabled: Boolean) = Unit
    fun onChangeEvent(component: HomeComponent) = Unit
    fun openDynamicFeature(arguments: Bundle) = Unit
    fun refreshPage() = mutableRefreshFeedEvent.call()
    fun selectType(component: HomeComponent?, type: ItemType) = Unit
    fun openSearch() = Unit
    fun setLocation(location: String) = Unit
    fun setBannerType(type: RewardKind) = Unit
    fun reloadFeed() = mutableRefreshFeedEvent.call()
    fun handleComponentEvent(component: HomeComponent) = Unit

    private companion object {
        const val FORCE_FLOW = "com.quasarix.ai.ui.flows.forceSubs.ForceSubscriptionAfterAvatarFlowActivity"
        const val OPTIONAL_FLOW = "com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowActivity"
    }
}
