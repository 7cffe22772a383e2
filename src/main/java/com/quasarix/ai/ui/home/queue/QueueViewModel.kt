/*
 * Turns a prompt and style into a saved artwork, and tells the screen about taps, results and
 * failures through single-fire live events. sendRequestForStyling identifies the prompt's language
 * and sends the styling request. It then polls with requestForImage until an image URL arrives,
 * and onImageUrlReceived downloads and saves the image, updates counters and logs analytics. The
 * stored arguments both block a second request and feed the analytics parameters. The language
 * identifier lives as long as the view model and is closed in onCleared.
 */
package com.quasarix.ai.ui.home.queue

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.google.mlkit.nl.languageid.LanguageIdentifier
import com.quasarix.ai.data.remote.model.request.styling.StylingRequest
import com.quasarix.ai.data.remote.model.response.styling.StylingPollingResponse
import com.quasarix.ai.data.remote.model.response.styling.StylingResponse
import com.quasarix.ai.ui.home.result.ResultArguments
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import gf.ImageFormat
import ff.GalleryImageSaver
import ff.orZero
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nk.AppLogger
import network.dataOrNull
import of.PreferencesRepository
import pf.UserRepository
import qf.ApiRepository
import rf.RemoteConfigRepository
import wf.BaseViewModel

@HiltViewModel
class QueueViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val app: Application,
    private val preferencesRepository: PreferencesRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val userRepository: UserRepository
) : BaseViewModel() {

    /**
     * Fired by a tap within one second, and also together with limitEvent whenever styling or
     * image generation fails.
     */
    private val shortTapEvent = SingleLiveEvent<Any>()
    private val resultEvent = SingleLiveEvent<ResultArguments>()
    private val limitEvent = SingleLiveEvent<Any>()
    private val longTapEvent = SingleLiveEvent<Any>()
    val resultLiveData: LiveData<ResultArguments> get() = resultEvent
    val shortTapLiveData: LiveData<Any> get() = shortTapEvent
    val limitLiveData: LiveData<Any> get() = limitEvent
    val longTapLiveData: LiveData<Any> get() = longTapEvent

    /**
     * Null until the first tap, and then updated only when a long tap fires, so short taps never
     * move the one-second window forward.
     */
    private var lastTapTime: Long? = null
    private var arguments: QueueArguments? = null


    private var languageIdentifier: LanguageIdentifier = LanguageIdentification.getClient()

    /**
     * For example, a tap at 0 ms fires a long tap and stores 0. A tap at 600 ms fires a short tap
     * (600 < 1000) and keeps 0. A tap at 1200 ms fires a long tap and stores 1200.
     */
    fun handleTap() {
        if (lastTapTime != null) {
            if (System.currentTimeMillis() - lastTapTime!! < 1000) {
                shortTapEvent.call()
            } else {
                longTapEvent.call()
                lastTapTime = System.currentTimeMillis()
            }
        } else {
            lastTapTime = System.currentTimeMillis()
            longTapEvent.call()
        }
    }

    private suspend fun onImageUrlReceived(
        imageUrl: String,
        artworkName: String
    ) {
        try {
            // submit().get() blocks until Glide has the bitmap, which is why this chain runs on
            // the IO dispatcher and not on the main thread.
            val bitmap = Glide.with(app).asBitmap().load(imageUrl).submit().get()
            val savedImageUri = Uri.fromFile(
                GalleryImageSaver.saveBitmap(bitmap, app, ImageFormat.PNG)
            )
            // The daily limit check reads stylingCount before increaseStylingCount raises it, so
            // this order decides which count is compared with the limit.
            increaseDailyLimitCounterIfNecessary()
            increaseStylingCount()
            logArtworkCreated()

            // LiveData.setValue must be called on the main thread.
            withContext(Dispatchers.Main) {
                resultEvent.setValue(
                    ResultArguments(savedImageUri, artworkName)
                )
            }
        } catch (e: Exception) {
            // Any exception from the download, the save, the counters or the logging ends here,
            // and it is reported the same way as a failed styling request.
            withContext(Dispatchers.Main) {
                // handle generation failure
                limitEvent.call()
                shortTapEvent.call()
            }
        }
    }

    // polls at most once per second until the image url is available
    private suspend fun requestForImage(requestId: String, artworkName: String) {
        // The start time is taken before the poll, so the request's own duration counts toward the
        // one-second spacing.
        val startTime = System.currentTimeMillis()
        // A failed poll gives null data and is retried exactly like a response with no URL yet.
        val data = apiRepository.polling(requestId).dataOrNull<StylingPollingResponse?>()
        val imageUrl = data?.imageUrl
        if (imageUrl != null) {
            this.onImageUrlReceived(imageUrl, artworkName)
        } else {
            val endTime = System.currentTimeMillis()
            if (endTime - startTime > 1000) {
                requestForImage(requestId, artworkName)
            } else {
                // For example, a poll taking 300 ms waits 700 ms more. A poll taking exactly 1000
                // ms takes this branch with a zero delay.
                val timeDiffToMillis = 1000 - (endTime - startTime)
                delay(timeDiffToMillis)
                requestForImage(requestId, artworkName)
            }
        }
    }

    private fun logArtworkCreated() {
        // With no stored arguments, the prompt is sent as an empty string.
        val params = mapOf(
            "prompt" to arguments?.prompt.orEmpty(),
            "categoryId" to arguments?.styleId.orZero()
        )
        amplitudeEventLogger.logEvent(
            AnalyticsEvent.ARTWORK_CREATED,
            params
        )
    }

    fun sendRequestForStyling(arguments: QueueArguments) {
        // The view model outlives a recreated view, whose onViewCreated calls this again: the
        // request already sent is not sent twice.
        if (this.arguments != null) return
        this.arguments = arguments
        // Work runs on IO because the language check, the network calls and the blocking image
        // download all happen in this coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            val originalPrompt =
                arguments.prompt
            // If language identification fails, the error is logged and the request still goes out
            // with a null language code.
            val languageCode = try {
                identifyLanguage(originalPrompt)
            } catch (e: Exception) {
                AppLogger.log(e.message.orEmpty())
                null
            }
            val data =
                StylingRequest(originalPrompt, arguments.styleId, false, languageCode)
            val requestId =
                apiRepository.styling(data).dataOrNull<StylingResponse>()?.requestId
            if (requestId != null) {
                // The prompt as typed is passed on as the artwork name.
                requestForImage(requestId, originalPrompt)
            } else {
                // handle styling failure
                withContext(Dispatchers.Main) {
                    limitEvent.call()
                    shortTapEvent.call()
                }
            }
        }
    }

    private suspend fun identifyLanguage(text: String): String? {
        // Bridges the ML Kit Task callbacks to a suspend result, and either listener resumes the
        // continuation.
        return suspendCoroutine { continuation ->
            languageIdentifier.identifyLanguage(text)
                // "und" means the language could not be identified
                .addOnSuccessListener { continuation.resume(it.takeIf { it != "und" }) }
                .addOnFailureListener { continuation.resumeWithException(it) }
        }
    }

    override fun onCleared() {
        // Releases the identifier, which is never used again once the view model is cleared.
        languageIdentifier.close()
        super.onCleared()
    }

    private suspend fun increaseDailyLimitCounterIfNecessary() {
        withContext(Dispatchers.IO) {
            val user = userRepository.getUser()
            // For example, with a limit of 5, a stored stylingCount of 5 raises the counter, while
            // 4 leaves it unchanged.
            if (user?.stylingCount.orZero() >= remoteConfigRepository.getDailyStylingLimit())
                preferencesRepository.setDailyLimitCounter(
                    preferencesRepository.getDailyLimitCounter() + 1
                )
        }
    }

    private suspend fun increaseStylingCount(): Unit? {
        return withContext(Dispatchers.IO) {
            // With no stored user, nothing is updated and null is returned; otherwise the result
            // of updateUser is returned.
            val user = userRepository.getUser() ?: return@withContext null
            userRepository.updateUser(
                user.copy(stylingCount = user.stylingCount + 1)
            )
        }
    }
}
