/*
 * Backs the result screen for a generated image. It loads the bitmap behind the result uri with
 * Glide, keeps display state in a PageState LiveData, and turns user actions into one-shot events
 * that the screen observes. initPageViewState has to run first, because every other handler builds
 * its state update by copying the current PageState, and those updates are dropped while it is
 * null. Background work runs on Dispatchers.Default and posts its events back through
 * withContext(Dispatchers.Main). Saving writes a JPEG into Pictures/<app name> and may then queue
 * rate-us and landing prompts, which depend on premium status, preferences and remote config.
 */
package com.quasarix.ai.ui.home.result

import com.quasarix.ai.R
import android.app.Application
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import com.bumptech.glide.Glide
import com.quasarix.ai.ui.home.result.share.ShareBottomSheetDialogArguments
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import ff.hasStoragePermission
import ff.BooleanUtils.isTrue
import ff.orZero
import ji.PageState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nk.AppLogger
import of.PreferencesRepository
import pf.UserRepository
import rf.RemoteConfigRepository
import wf.BaseViewModel
import xf.RewardedAdState
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.UUID
import javax.inject.Inject

/**
 * Hilt supplies the Application, which serves as the Glide context, content resolver and string
 * source, along with the repositories read for quota, rate-us and remote config values.
 */
@HiltViewModel
class ResultViewModel @Inject constructor(
    private val application: Application,
    private val amplitudeEventLogger: AmplitudeEventLogger,
    private val preferencesRepository: PreferencesRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val userRepository: UserRepository,
) : BaseViewModel() {

    /**
     * The single display state: prompt, premium flag, uri, loaded, liked and rewarded-ad flags. It
     * stays null until initPageViewState runs.
     */
    private val mutablePageState = MutableLiveData<PageState>()
    val pageState: LiveData<PageState> = mutablePageState

    /**
     * Each SingleLiveEvent below is a one-shot signal the screen reacts to. The mutable instance
     * is kept private and is exposed only as read-only LiveData.
     */
    private val mutableRateUsEvent = SingleLiveEvent<Any>()
    val rateUsEvent: LiveData<Any> = mutableRateUsEvent

    private val mutableShareSheetEvent = SingleLiveEvent<ShareBottomSheetDialogArguments>()
    val shareSheetEvent: LiveData<ShareBottomSheetDialogArguments> = mutableShareSheetEvent

    private val mutableShareLinkEvent = SingleLiveEvent<Uri>()
    val shareLinkEvent: LiveData<Uri> = mutableShareLinkEvent

    private val mutableDownloadUriEvent = SingleLiveEvent<Uri>()
    val downloadUriEvent: LiveData<Uri> = mutableDownloadUriEvent

    private val mutableGalleryRefreshEvent = SingleLiveEvent<Any>()
    val galleryRefreshEvent: LiveData<Any> = mutableGalleryRefreshEvent

    private val mutableShareImageUriEvent = SingleLiveEvent<Uri>()
    val shareImageUriEvent: LiveData<Uri> = mutableShareImageUriEvent

    private val mutableArtworkUnlikedEvent = SingleLiveEvent<Any>()
    val artworkUnlikedEvent: LiveData<Any> = mutableArtworkUnlikedEvent

    private val mutableCloseEvent = SingleLiveEvent<Any>()
    val closeEvent: LiveData<Any> = mutableCloseEvent

    private val mutableImageLoadFailedEvent = SingleLiveEvent<Any>()
    val imageLoadFailedEvent: LiveData<Any> = mutableImageLoadFailedEvent

    private val mutableResultReloadEvent = SingleLiveEvent<Any>()
    val resultReloadEvent: LiveData<Any> = mutableResultReloadEvent

    private val mutableResultRefreshEvent = SingleLiveEvent<Any>()
    val resultRefreshEvent: LiveData<Any> = mutableResultRefreshEvent

    private val mutableLandingEvent = SingleLiveEvent<Any>()
    val landingEvent: LiveData<Any> = mutableLandingEvent

    private val mutableResultLandingEvent = SingleLiveEvent<Any>()
    val resultLandingEvent: LiveData<Any> = mutableResultLandingEvent

    private val mutableSaveSuccessEvent = SingleLiveEvent<Any>()
    val saveSuccessEvent: LiveData<Any> = mutableSaveSuccessEvent

    private val mutableRewardEarnedEvent = SingleLiveEvent<Any>()
    val rewardEarnedEvent: LiveData<Any> = mutableRewardEarnedEvent

    private val mutableRateUsSheetEvent = SingleLiveEvent<Any>()
    val rateUsSheetEvent: LiveData<Any> = mutableRateUsSheetEvent

    private val mutableSaveFailEvent = SingleLiveEvent<Any>()
    val saveFailEvent: LiveData<Any> = mutableSaveFailEvent
    /**
     * Set inside the landing coroutine, not here, so that after the first landing is scheduled,
     * later calls to showResultLandingIfNecessary do nothing.
     */
    private var landingShown = false

    fun initPageViewState(arguments: ResultArguments, isPremiumUser: Boolean) {
        // A null state means this is the first call, so the image is loaded only once per view
        // model. Later calls, such as after the screen is recreated, only refresh the premium
        // flag.
        if (pageState.value == null){
            mutablePageState.value = PageState(prompt = arguments.artWorkName, isPremium = isPremiumUser)
            /*
            * Loads the bitmap of the result uri. If it
            * cannot be loaded, the load-failed and unliked
            * events are sent instead of showing the image.
            * */
            viewModelScope.launch (Dispatchers.Default){
                // submit().get() blocks until Glide finishes, which is why this runs on
                // Dispatchers.Default and not on the main thread.
                val bitmap: Bitmap? = try {
                    Glide.with(application).asBitmap()
                        .load(arguments.uri).submit().get()
                } catch (e: Exception) {
                    AppLogger.log(e.message.orEmpty())
                    null
                }

                if(bitmap == null) {
                    withContext(Dispatchers.Main) {
                        mutableImageLoadFailedEvent.call()
                        mutableArtworkUnlikedEvent.call()
                    }
                }else{
                    withContext(Dispatchers.Main) {
                        // The uri is stored only after a successful load, so the share, link and
                        // download handlers stay inactive while the image failed or is still
                        // loading.
                        mutablePageState.value = pageState.value?.copy(
                            uri = arguments.uri,
                            isLoaded = true,
                        )
                    }
                }

                // This runs after both the success and the failure branch, so a landing can still
                // be scheduled when the image could not be loaded.
                val resultLandingDelay = remoteConfigRepository.getResultLandingDelay()
                showResultLandingIfNecessary(resultLandingDelay)
            }
        }else{
            mutablePageState.value = pageState.value?.copy(isPremium = isPremiumUser)
        }
    }

    fun onRetryClicked() {
        // Uses a fixed 2-second landing delay here instead of the remote-config value used on
        // first load.
        val secondsDelay = 2
        showResultLandingIfNecessary(secondsDelay)
    }

    fun onDismissClicked() {
        mutableResultRefreshEvent.call()
        mutableCloseEvent.call()
    }

    fun onRefreshClicked() {
        viewModelScope.launch (Dispatchers.Default){
            val user = userRepository.getUser()
            val storedQuota = user?.getQuota().orZero()
            val freeQuotaLimit = remoteConfigRepository.getQuotaLimit()
            // Example: a non-premium user with a stored quota of 5 and a limit of 5 gets retry =
            // true. A premium user, or a stored quota of 4, gets false and only the unliked event.
            val retry = !isTrue(pageState.value?.isPremium) && storedQuota >= freeQuotaLimit

            if(retry) {
                // This second check reads a different quota pair, preferences used versus remote
                // max free quota. With used 3 and max 10 it sends the save-success event;
                // otherwise it sends the reload and landing events.
                if (hasQuotaOrPremium()){
                    withContext(Dispatchers.Main) { mutableSaveSuccessEvent.call() }
                } else {
                    withContext(Dispatchers.Main) {
                        mutableResultReloadEvent.call()
                        mutableLandingEvent.call()
                    }
                }
            } else {
                withContext(Dispatchers.Main) { mutableArtworkUnlikedEvent.call() }
            }
        }
    }

    fun onUnlikeClicked() {
        // Copying a null state yields null, so liking or unliking before initPageViewState changes
        // nothing, but the analytics event is still logged.
        mutablePageState.value = mutablePageState.value?.copy(isLiked = false)
        logArtworkUnliked()
    }

    fun onLikeClicked() {
        mutablePageState.value = mutablePageState.value?.copy(isLiked = true)
        logArtworkLiked()
    }

    fun onRewardedAdStateChanged(state: RewardedAdState) {
        // Started, Dismissed and Earned only toggle isRewardedAdShowing, and Earned also sends the
        // reward event. Failed sends the unliked event, and any other state is ignored.
        when (state) {
            RewardedAdState.Started -> {
                mutablePageState.value = mutablePageState.value?.copy(
                    isRewardedAdShowing = true,
                )
            }

            RewardedAdState.Dismissed -> {
                mutablePageState.value = mutablePageState.value?.copy(
                    isRewardedAdShowing = false,
                )
            }

            RewardedAdState.Earned -> {
                mutablePageState.value = mutablePageState.value?.copy(
                    isRewardedAdShowing = false,
                )
                mutableRewardEarnedEvent.call()
            }

            RewardedAdState.Failed -> {
                mutableArtworkUnlikedEvent.call()
            }

            else -> Unit
        }
    }

    fun onSaveToGalleryClicked() {
        // The refresh event fires before the permission check, so it is sent whether or not saving
        // goes ahead.
        mutableResultRefreshEvent.call()
        if (hasStoragePermission(application)) {
            viewModelScope.launch (Dispatchers.Default){
                val uri = pageState.value?.uri
                // The bitmap is fetched again from the stored uri. A load failure is only logged,
                // and the null result skips saveImageToGallery.
                try {
                    Glide.with(application).asBitmap()
                        .load(uri).submit().get()
                } catch (e: Exception) {
                    AppLogger.log(e.message.orEmpty())
                    null
                }?.let { bitmap ->
                    saveImageToGallery(bitmap)
                }
            }
        } else {
            // Without storage permission, no coroutine starts and only the save-fail event is
            // sent.
            mutableSaveFailEvent.call()
        }
    }

    fun onShareClicked() {
        // Each share or download handler does nothing while no uri has been stored.
        pageState.value?.uri?.let { uri ->
            mutableShareSheetEvent.value = ShareBottomSheetDialogArguments(uri)
        }
    }

    fun onShareLinkClicked() {
        mutablePageState.value?.uri?.let { uri ->
            mutableShareLinkEvent.value = uri
        }
    }

    fun onShareImageClicked() {
        pageState.value?.uri?.let { uri ->
            mutableShareImageUriEvent.value = uri
        }
    }

    fun onDownloadClicked() {
        mutablePageState.value?.uri?.let { uri ->
            mutableDownloadUriEvent.value = uri
        }
    }

    private suspend fun saveImageToGallery(imageToSave: Bitmap) {
        try {
            // A random UUID plus the current millis makes names such as <uuid>_<millis>.jpeg, so
            // repeated saves never overwrite one another.
            val fileName = "${UUID.randomUUID()}_${System.currentTimeMillis()}.jpeg"
            // On API 29 and above, a MediaStore row is inserted under Pictures/<app name> and its
            // output stream is opened. If either insert or open returns null, fos is null.
            val fos: OutputStream? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                application.contentResolver?.run {
                    ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                        put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_PICTURES + File.separator + application.getString(
                                R.string.app_name
                            )
                        )
                    }.let { values ->
                        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    }?.let { uri ->
                        openOutputStream(uri)
                    }
                }
            } else {
                // Before API 29, the file is written directly into the public Pictures/<app name>
                // directory. mkdir creates only that last directory level.
                val dir = File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)}${File.separator}${application.getString(R.string.app_name)}")
                if (!dir.exists()) dir.mkdir()
                val imageFile = File(dir, fileName)
                FileOutputStream(imageFile)
            }
            // use closes the stream even if compress throws. A null stream returns from use early,
            // so nothing is written and no events follow.
            fos.use { stream ->
                imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, stream ?: return@use)
                // The steps below run only after a successful compress. The rate-us step can
                // suspend for one second before the 2-second landing check is made.
                withContext(Dispatchers.Main) { mutableGalleryRefreshEvent.call() }
                showRateUsIfNecessary()
                val secondsDelay = 2
                showResultLandingIfNecessary(secondsDelay)
            }
        } catch (e: Exception) {
            // Any failure, from the MediaStore insert to the file write, is logged and swallowed,
            // so the caller gets no failure event.
            AppLogger.log(e.message.orEmpty())
        }
    }

    private fun logArtworkUnliked() {
        // The prompt falls back to an empty string when no state or prompt exists.
        amplitudeEventLogger.logEvent(AnalyticsEvent.ARTWORK_UNLIKED, mapOf(
            "prompt" to pageState.value?.prompt.orEmpty(),
        ))
    }

    private fun logArtworkLiked() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.ARTWORK_LIKED, mapOf(
            "prompt" to pageState.value?.prompt.orEmpty(),
        ))
    }

    private suspend fun showRateUsIfNecessary() {
        // Once rate-us is marked done, nothing is sent. Otherwise, after 1000 ms, the
        // result-landing event is sent.
        if (preferencesRepository.isRateUsDone()) return
        delay(1000L)
        withContext(Dispatchers.Main) { mutableResultLandingEvent.call() }
    }

    private fun showResultLandingIfNecessary(delayInSeconds: Int) {
        val isPremiumUser = isTrue(pageState.value?.isPremium)
        val isRateUsDone =  preferencesRepository.isRateUsDone()
        val isResultLandingEnabled = remoteConfigRepository.isResultLandingEnabled()
        // All four must hold: premium, rate-us done, landing enabled in remote config, and no
        // landing shown yet. A non-premium user never gets the rate-us sheet from this path.
        val shouldLand = isPremiumUser && isRateUsDone && isResultLandingEnabled && !landingShown
        if (shouldLand) {
            viewModelScope.launch(Dispatchers.Default) {
                // the landing is shown at most once for this view model
                landingShown = true

                val millisPerSecond = 1000L
                // Int times Long gives a Long. For example, 2 seconds becomes 2000 ms.
                val delayInMillis: Long = delayInSeconds * millisPerSecond
                delay(delayInMillis)

                withContext(Dispatchers.Main) { mutableRateUsSheetEvent.call() }
            }
        }
    }

    private fun hasQuotaOrPremium(): Boolean {
        val freeQuotaUsed = preferencesRepository.getQuotaUsed()
        val freeQuotaLimit = remoteConfigRepository.getMaxFreeQuota()
        // Premium always passes. Otherwise the check is strict, so with used 3 and max 3 it
        // returns false.
        return isTrue(pageState.value?.isPremium) || freeQuotaUsed < freeQuotaLimit
    }

    companion object
}
