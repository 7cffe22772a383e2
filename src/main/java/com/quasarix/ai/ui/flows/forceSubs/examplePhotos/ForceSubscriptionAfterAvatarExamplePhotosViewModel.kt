/*
 * Checks picked gallery photos for faces and, when enough pass, writes them as JPEGs to a cache
 * folder for the next step. onPhotosPick runs ML Kit face detection on every pick in parallel and
 * keeps only the photos with exactly one face. If at least the remote-config minimum remain, the
 * photos are face-cropped and resized or kept whole, then saved, and croppedPhotosReady fires.
 * Otherwise selectedMedia is trimmed to the accepted photos and missingFaceCount is emitted.
 * uiState carries the loading flag and photo limits, the one-shot events drive the screen, and the
 * face detector built in init lives until onCleared closes it.
 */
package com.quasarix.ai.ui.flows.forceSubs.examplePhotos

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.luck.picture.lib.entity.LocalMedia
import com.quasarix.ai.ui.flows.optionalSubs.examplePhotos.OptionalSubscriptionBeforeAvatarExamplePhotosViewModel.Companion.RC_PARAM_AVATAR_JPEG_QUALITY_NO_CROPPING
import com.quasarix.ai.ui.flows.optionalSubs.examplePhotos.OptionalSubscriptionBeforeAvatarExamplePhotosViewModel.Companion.RC_PARAM_AVATAR_JPEG_QUALITY_WITH_CROPPING
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import utils.FileUriProvider
import utils.SubscriptionChecker
import utils.isContentUri
import utils.loadBitmap
import utils.releaseAll
import avatar.AvatarFaceItem
import cropping.FaceCropper
import styles.StyleOptionsProvider
import state.PhotoUiState
import bf.AmplitudeEventLogger
import rf.RemoteConfigRepository
import ff.GalleryImageSaver
import nk.AppLogger
import wf.BaseViewModel
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class ForceSubscriptionAfterAvatarExamplePhotosViewModel @Inject constructor(
    private val application: Application,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    /**
     * Changed only in the not-enough-faces branch of onPhotosPick, where it becomes the accepted
     * subset in the original pick order.
     */
    val selectedMedia: MutableList<LocalMedia> = mutableListOf()

    private val mutableUiState = MutableLiveData<PhotoUiState>()
    private val primaryNavigationEvent = SingleLiveEvent<Any>()
    private val croppedPhotosReadyEvent = SingleLiveEvent<Any>()
    private val secondaryNavigationEvent = SingleLiveEvent<Any>()
    private val noFacePhotosEvent = SingleLiveEvent<Any>()
    private val notEnoughPhotosEvent = SingleLiveEvent<Any>()
    private val missingFaceCountEvent = SingleLiveEvent<Int>()

    val uiState: LiveData<PhotoUiState> = mutableUiState
    val primaryNavigation: LiveData<Any> = primaryNavigationEvent
    val croppedPhotosReady: LiveData<Any> = croppedPhotosReadyEvent
    val secondaryNavigation: LiveData<Any> = secondaryNavigationEvent
    val noFacePhotos: LiveData<Any> = noFacePhotosEvent
    val notEnoughPhotos: LiveData<Any> = notEnoughPhotosEvent
    val missingFaceCount: LiveData<Int> = missingFaceCountEvent

    private val faceDetector: FaceDetector

    /**
     * The base state has to be set before loadStyleOptions runs, because that method copies the
     * current value; with a null value the copy would also be null and the icons and titles would
     * be lost.
     */
    init {
        val minPhotos = remoteConfigRepository.minPhotoCount()
        val maxPhotos = remoteConfigRepository.maxPhotoCount()
        mutableUiState.value = PhotoUiState(
            minPhotos = minPhotos,
            maxPhotos = maxPhotos
        )
        loadStyleOptions()
        // Minimum face size for detection comes from remote config
        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(2)
            .setLandmarkMode(2)
            .setMinFaceSize(remoteConfigRepository.getMinFaceSize())
            .build()
        // The detector is a val built once from remote config and shared by every detection
        // coroutine; onCleared closes it.
        faceDetector = FaceDetection.getClient(options)
    }

    /**
     * The loading flag is set on the caller's thread before the IO coroutine starts; each branch
     * below clears it again. For example, with 10 picks, a minimum of 8 and 6 single-face photos,
     * the selection shrinks to 6, missingFaceCount becomes 4 and loading turns off.
     */
    fun onPhotosPick(mediaList: List<LocalMedia>) {
        mutableUiState.value = mutableUiState.value?.copy(isLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            val avatarUploadList = checkPhotoIncludeFace(mediaList)
            // Both continue methods check the minimum again, because cropping can still drop
            // photos below it.
            if (avatarUploadList.size >= remoteConfigRepository.minPhotoCount()) {
                if (remoteConfigRepository.isFaceCroppingEnabled()) {
                    continueWithCropping(avatarUploadList)
                } else {
                    continueWithoutCropping(avatarUploadList)
                }
            } else {
                val faceMediaList = avatarUploadList.map { it.media }
                // This keeps only the picked items that had exactly one
                // detected face, in the original pick order, so the selection drops the rejected
                // photos.
                val hasFacePhotoMediaList = mediaList.filter { it in faceMediaList }
                replaceSelectedMedia(hasFacePhotoMediaList)
                // This counts every rejected pick: no face, several faces, failed detection, or a
                // path or bitmap that could not be loaded.
                val missingFaceCount = mediaList.size - avatarUploadList.size
                // LiveData values are set with .value, so this switches to Main first.
                withContext(Dispatchers.Main) {
                    missingFaceCountEvent.value = missingFaceCount
                    mutableUiState.value = mutableUiState.value?.copy(isLoading = false)
                }
            }
        }
    }

    fun onContinueClicked() {
        emitNavigationEvent()
    }

    /**
     * Sends subscribed users to the primary destination and everyone else to the secondary one.
     */
    internal fun emitNavigationEvent() {
        if (SubscriptionChecker.isSubscribed(application)) {
            primaryNavigationEvent.call()
        } else {
            secondaryNavigationEvent.call()
        }
    }

    /**
     * Quality follows the same cropping flag as onPhotosPick. The UUID plus timestamp keeps names
     * from colliding within a batch. A write error is only logged: that photo is skipped and the
     * caller is not told.
     */
    private fun savePhotoToCache(bitmap: Bitmap, cacheDir: File) {
        val compressQuality =
            if (remoteConfigRepository.isFaceCroppingEnabled()) RC_PARAM_AVATAR_JPEG_QUALITY_WITH_CROPPING else RC_PARAM_AVATAR_JPEG_QUALITY_NO_CROPPING
        val randomId = UUID.randomUUID().toString()
        val file =
            File("${cacheDir.path}/${randomId}_${System.currentTimeMillis()}.jpeg")

        try {
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, fos)
            }
        } catch (e: Exception) {
            AppLogger.log(e.message ?: "")
        }
    }

    private fun savePhotosToCache(photoList: List<Bitmap>) {
        // This folder name must match the one in clearGeneratedPhotos. mkdir creates only this one
        // level under the app cache dir.
        val cacheDir = File(application.cacheDir, "generateAvatarPhotos")
        if (!cacheDir.exists()) cacheDir.mkdir()
        photoList.forEach {
            savePhotoToCache(it, cacheDir)
        }
    }

    private fun replaceSelectedMedia(faceMediaList: List<LocalMedia>) {
        selectedMedia.clear()
        selectedMedia.addAll(faceMediaList)
    }

    /**
     * Returns null when the path gives no URI, the bitmap fails to load or rotate, detection
     * fails, or the face count is not exactly one. Rotation 0 is passed because the bitmap is
     * already turned upright. suspendCoroutine wraps the ML Kit task callbacks, and each path
     * resumes exactly once.
     */
    private suspend fun detectFaceForMedia(
        photo: LocalMedia,
    ): AvatarFaceItem? {
        val uri = photo.path.toPhotoUri() ?: return null
        val bitmap = loadBitmap(uri, application) ?: return null
        val rotatedBitmap = GalleryImageSaver.rotateIfNeeded(bitmap, application, uri) ?: return null
        return suspendCoroutine { continuation ->
            faceDetector.process(InputImage.fromBitmap(rotatedBitmap, 0)).addOnSuccessListener { faceList ->
                if (faceList.size == 1) {
                    val cropInfo = AvatarFaceItem(
                        face = faceList.first(),
                        media = photo,
                        bitmap = rotatedBitmap
                    )
                    continuation.resume(cropInfo)
                } else {
                    // No face or multiple faces detected
                    continuation.resume(null)
                }
            }.addOnFailureListener {
                continuation.resume(null)
            }
        }
    }

    /**
     * One async per photo, and awaitAll returns the results in input order. So for [a, b, c] with
     * b rejected, the result is [itemA, itemC].
     */
    private suspend fun checkPhotoIncludeFace(photoList: List<LocalMedia>): List<AvatarFaceItem> {
        return withContext(Dispatchers.IO) {
            val allFaces = photoList.map { photo ->
                async {
                    detectFaceForMedia(photo)
                }
            }.awaitAll()
            allFaces.filterNotNull()
        }
    }

    /**
     * Deletes the files but keeps the folder. listFiles returns null when the folder is missing,
     * so the call then does nothing. It runs before each save so the folder holds only the newest
     * batch.
     */
    fun clearGeneratedPhotos() {
        val cacheDir = File(application.cacheDir, "generateAvatarPhotos")
        cacheDir.listFiles()?.forEach { it.delete() }
    }

    /**
     * Faces whose crop returns null are dropped. releaseAll is called on the source items only
     * after every crop is taken, and on the crops only after resizing, so neither list is used
     * after its release.
     */
    private suspend fun continueWithCropping(avatarUploadIncludeFacesList: List<AvatarFaceItem>) {
        val croppedFaceList = mutableListOf<Bitmap>()
        avatarUploadIncludeFacesList.forEach {
            val cropFaceBitmap = FaceCropper.cropFace(it.face, it.bitmap)
            if (cropFaceBitmap != null) {
                croppedFaceList.add(cropFaceBitmap)
            }
        }
        // Example: with a minimum of 8, 9 detected faces and 2 failed crops, 7 remain, so
        // notEnoughPhotos fires and nothing is written.
        val minRequired = remoteConfigRepository.minPhotoCount()
        avatarUploadIncludeFacesList.releaseAll()
        val resizedList = resizeBitmaps(croppedFaceList)
        croppedFaceList.releaseAll()

        if (resizedList.size < minRequired) {
            withContext(Dispatchers.Main) {
                notEnoughPhotosEvent.call()
                mutableUiState.value = mutableUiState.value?.copy(isLoading = false)
            }
            return
        }

        // Old files are cleared only after the count check passes, so a failed attempt leaves the
        // previous batch in place.
        clearGeneratedPhotos()
        savePhotosToCache(resizedList)

        withContext(Dispatchers.Main) {
            mutableUiState.value = mutableUiState.value?.copy(isLoading = false)
            croppedPhotosReadyEvent.call()
        }
    }

    /**
     * Saves the full rotated bitmaps from detection, with no crop or resize.
     */
    private suspend fun continueWithoutCropping(avatarUploadIncludeFacesList: List<AvatarFaceItem>) {
        val fullPhotoList = avatarUploadIncludeFacesList.map { it.bitmap }
        val minRequired = remoteConfigRepository.minPhotoCount()

        if (fullPhotoList.size < minRequired) {
            withContext(Dispatchers.Main) {
                notEnoughPhotosEvent.call()
                mutableUiState.value = mutableUiState.value?.copy(isLoading = false)
            }
            return
        }

        clearGeneratedPhotos()
        savePhotosToCache(fullPhotoList)

        withContext(Dispatchers.Main) {
            mutableUiState.value = mutableUiState.value?.copy(isLoading = false)
            croppedPhotosReadyEvent.call()
        }
    }

    /**
     * The detector is closed before the base cleanup runs.
     */
    override fun onCleared() {
        faceDetector.close()
        super.onCleared()
    }

    companion object

    /**
     * Content URIs are returned as they are. Any other string is treated as a file path and turned
     * into a URI through FileUriProvider.
     */
    private fun String.toPhotoUri(): Uri? {
        val photoUri = Uri.parse(this)
        return if (photoUri.isContentUri().not()) {
            val file = File(this)
            FileUriProvider.getUriForFile(file, application)
        } else {
            photoUri
        }
    }

    /**
     * Depends on init having set the base state first.
     */
    private fun loadStyleOptions() {
        val icons = StyleOptionsProvider.icons()
        val titles = StyleOptionsProvider.titles()
        mutableUiState.value = mutableUiState.value?.copy(iconRes = icons, titleRes = titles)
    }

    /**
     * Every bitmap is resized to 512 by 512, so the output count always equals the input count.
     */
    private fun resizeBitmaps(croppedFaceList: List<Bitmap>): List<Bitmap> {
        return croppedFaceList.map { bitmap ->
            GalleryImageSaver.resize(bitmap, 512, 512)
        }
    }

}
