/*
 * A Hilt view model for the single-avatar save screen. It keeps an AvatarSaveState in LiveData and
 * turns user actions into background image loads and one-time UI events. loadArguments fills the
 * state and must run before the click handlers, which read image or image4k from it. Each handler
 * logs an analytics event and loads the image through Glide on the IO dispatcher. It then writes
 * the image to the shared Pictures folder through saveImageToGallery, or to a JPEG file for
 * sharing, and posts results back on the main thread.
 */
package com.quasarix.ai.ui.home.avatar.result.singleSave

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
import dagger.hilt.android.lifecycle.HiltViewModel
import com.bumptech.glide.Glide
import df.SingleLiveEvent
import ff.PermissionUtils
import ff.isTrue
import ff.saveBitmapToFile
import gf.ImageFormat
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nk.AppLogger
import rf.RemoteConfigRepository
import th.AvatarSaveState
import wf.BaseViewModel

@HiltViewModel
class AvatarGenerateSingleSaveViewModel @Inject constructor(
    private val application: Application,
    private val amplitudeEventLogger: AmplitudeEventLogger,
    private val remoteConfigRepository: RemoteConfigRepository
) : BaseViewModel() {

    /**
     * Null until loadArguments runs, so handlers called earlier read a null image through the safe
     * calls.
     */
    val state = MutableLiveData<AvatarSaveState>()

    /**
     * Each event is private and exposed only as a read-only LiveData, so only this class can fire
     * it through call() or value.
     */
    private val errorEvent = SingleLiveEvent<Any>()
    val error: LiveData<Any> get() = errorEvent

    private val saveFinishedEvent = SingleLiveEvent<Any>()
    val saveFinished: LiveData<Any> get() = saveFinishedEvent

    private val gallerySavedEvent = SingleLiveEvent<Any>()
    val gallerySaved: LiveData<Any> get() = gallerySavedEvent

    private val galleryPermissionDeniedEvent = SingleLiveEvent<Any>()
    val galleryPermissionDenied: LiveData<Any> get() = galleryPermissionDeniedEvent

    private val shareFileEvent = SingleLiveEvent<File>()
    val shareFile: LiveData<File> get() = shareFileEvent

    private val permissionDeniedEvent = SingleLiveEvent<Any>()
    val permissionDenied: LiveData<Any> get() = permissionDeniedEvent

    private val save4kSucceededEvent = SingleLiveEvent<Any>()
    val save4kSucceeded: LiveData<Any> get() = save4kSucceededEvent

    private fun trackAvatarSaved4k() = amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_SAVED_4K)

    private fun trackAvatarSaved() = amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_SAVED)

    private fun trackAvatarShared() = amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_SHARED)

    fun loadArguments(arguments: AvatarGenerateSingleSaveArguments, premium: Boolean) {
        // Only the first call copies the images from the arguments. Later calls change only
        // isPremium and keep the images and any isUnlocked already set. For example, a state with
        // isUnlocked true stays unlocked after loadArguments(args, false).
        if (state.value == null) {
            state.value = AvatarSaveState(
                image = arguments.image,
                image4k = arguments.image4k,
                isPremium = premium
            )
        } else {
            state.value = state.value?.copy(
                isPremium = premium
            )
        }
    }

    fun onSave4kToGalleryClicked() {
        trackAvatarSaved4k()

        // The 4K save goes ahead only when the remote flag is on and the state is already
        // unlocked.
        if (remoteConfigRepository.isSave4kEnabled() && state.value?.isUnlocked.isTrue) {
            state.value = state.value?.copy(
                isUnlocked = true
            )

            // A null image4k launches nothing and fires no event.
            state.value?.image4k?.let { image ->
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        Glide.with(application)
                            .asBitmap()
                            .load(image)
                            .submit()
                            .get()?.let { saveImageToGallery(it) }

                    } catch (e: Exception) {
                        // This failure path is the only place saveFinished fires, together with
                        // error.
                        withContext(Dispatchers.Main) {
                            errorEvent.call()
                            saveFinishedEvent.call()
                        }
                    }
                }
            }
        } else {
            // Fires for both cases, a disabled remote flag and a locked state, without telling
            // them apart.
            permissionDeniedEvent.call()
        }
    }

    fun onSaveToGalleryClicked() {
        trackAvatarSaved()

        // The standard save checks storage permission instead of the remote flag. Without
        // permission it loads nothing.
        if (PermissionUtils.hasStoragePermission(application)) {
            // The image is read on the main thread before the coroutine starts, so the load uses
            // the state as it was at the click.
            val image = state.value?.image
            // The blocking Glide get() runs on IO; a load failure is turned into an error event.
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    Glide.with(application)
                        .asBitmap()
                        .load(image)
                        .submit()
                        .get()?.let { saveImageToGallery(it) }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        errorEvent.call()
                    }
                }
            }
        } else {
            galleryPermissionDeniedEvent.call()
        }
    }

    fun onShareToMoreClicked() {
        trackAvatarShared()
        val image = state.value?.image
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val bitmap: Bitmap = Glide.with(application)
                    .asBitmap()
                    .load(image)
                    .submit()
                    .get()

                // Any exception from loading or writing the file is caught below and becomes the
                // error event.
                val file = bitmap.saveBitmapToFile(
                    context = application,
                    imageFormat = ImageFormat.JPEG
                )

                withContext(Dispatchers.Main) {
                    // The value is set inside the Main context because LiveData.setValue must be
                    // called on the main thread.
                    shareFileEvent.value = file
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    errorEvent.call()
                }
            }
        }
    }

    // Writes the bitmap as JPEG into Pictures/<app name>, via MediaStore on Android 10+ and directly on older versions.
    private suspend fun saveImageToGallery(bitmap: Bitmap) {
        try {
            // The random UUID keeps names unique, and the timestamp is only appended. A time of
            // 12345 gives "<uuid>_12345.jpeg".
            val fileName = UUID.randomUUID().toString() + "_" + System.currentTimeMillis() + ".jpeg"
            var outputStream: OutputStream? = null

            // From API 29 the image goes through MediaStore under a relative path. Older versions
            // write straight to the public Pictures directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                application.contentResolver?.also { resolver ->
                    val contentValues = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                        put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_PICTURES + File.separator + application.getString(R.string.app_name)
                        )
                    }

                    // If insert returns null, outputStream stays null. The use block is then
                    // skipped, and neither gallerySaved nor error fires.
                    val imageUri: Uri? = resolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues
                    )
                    outputStream = imageUri?.let { resolver.openOutputStream(it) }
                }
            } else {
                val imagesDir = File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                    ).toString() + File.separator + application.getString(R.string.app_name)
                )

                // mkdir creates only the app-named folder, not missing parents. Its result is
                // ignored, and a failed folder surfaces when FileOutputStream throws into the
                // catch below.
                if (!imagesDir.exists()) {
                    imagesDir.mkdir()
                }

                val image = File(imagesDir, fileName)
                outputStream = FileOutputStream(image)
            }

            // use closes the stream once the compress block ends, including when it throws.
            // Quality 100 is the highest JPEG setting.
            outputStream?.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                withContext(Dispatchers.Main) {
                    gallerySavedEvent.call()
                }
            }
        } catch (e: Exception) {
            // Failures here are logged and reported as an error event.
            AppLogger.log(e.message ?: "")
            // The error event is switched to Main because this function runs on the IO dispatcher
            // of its callers.
            withContext(Dispatchers.Main) {
                errorEvent.call()
            }
        }
    }
}
