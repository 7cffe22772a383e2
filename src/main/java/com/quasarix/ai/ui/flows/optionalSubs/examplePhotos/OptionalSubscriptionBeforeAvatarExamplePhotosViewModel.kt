/*
 * Screens the photos a user picks before avatar generation. Each photo runs through ML Kit face
 * detection in parallel, and only photos with exactly one face are kept. That count is compared
 * with a quantity from remote config. If there are enough, the faces are either cropped and
 * resized, or the full bitmaps are kept; then the cache folder is emptied and refilled with JPEGs
 * and a finish event fires. If there are too few, `selectedMedia` is trimmed and the number
 * dropped is reported. Screen state lives in one LiveData object, and each outcome is a one-shot
 * SingleLiveEvent; init must set the state before anything copies it.
 */
package com.quasarix.ai.ui.flows.optionalSubs.examplePhotos

import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import avatar.AvatarFaceItem as FaceMediaItem
import wf.BaseViewModel
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.luck.picture.lib.entity.LocalMedia
import cropping.FaceCropper
import dagger.hilt.android.lifecycle.HiltViewModel
import examples.ExamplePhotosProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import df.SingleLiveEvent
import ff.GalleryImageSaver
import nk.AppLogger
import rf.RemoteConfigRepository
import uistate.AvatarPhotosUiState
import utils.FileUriProvider
import utils.SubscriptionChecker as CroppingFeatureChecker
import utils.isContentUri
import utils.loadBitmap
import utils.releaseAll
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Hilt builds this view model. `faceDetector` is a val with no initializer, so the init block at
 * the end must assign it before the object is used.
 */
@HiltViewModel
class OptionalSubscriptionBeforeAvatarExamplePhotosViewModel @Inject constructor(
    private val application: Application,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    companion object {
        /**
         * Fixed JPEG quality, on the 0–100 scale of `Bitmap.compress`, used when remote config
         * turns face cropping on; despite the prefix it is a constant, not a remote value.
         */
        const val RC_PARAM_AVATAR_JPEG_QUALITY_WITH_CROPPING = 100

        /**
         * Lower fixed JPEG quality, used when face cropping is off and whole photos are saved.
         */
        const val RC_PARAM_AVATAR_JPEG_QUALITY_NO_CROPPING = 80

        /**
         * Subfolder of the app cache directory; `clearCacheDir` empties it before each successful
         * save, so it holds only the latest run's photos.
         */
        private const val AVATAR_PHOTOS_CACHE_DIRECTORY = "generateAvatarPhotos"

    }

    /**
     * Changed only on the not-enough-faces path, where it is replaced with the picked photos that
     * passed detection, in their original pick order.
     */
    val selectedMedia = mutableListOf<LocalMedia>()
    private val mutableUiState: MutableLiveData<AvatarPhotosUiState> = MutableLiveData()
    val uiState: LiveData<AvatarPhotosUiState> = mutableUiState

    // SingleLiveEvent
    private val cropFlowSignal = SingleLiveEvent<Any>()
    private val finishCroppingSignal = SingleLiveEvent<Any>()
    private val skipCroppingSignal = SingleLiveEvent<Any>()
    private val notEnoughFacesSignal = SingleLiveEvent<Any>()
    private val notEnoughPhotosSignal = SingleLiveEvent<Any>()
    private val selectedCountSignal = SingleLiveEvent<Int>()

    val cropFlowEvents: LiveData<Any> = cropFlowSignal
    val finishCroppingEvents: LiveData<Any> = finishCroppingSignal
    val skipCroppingEvents: LiveData<Any> = skipCroppingSignal
    val notEnoughFacesEvents: LiveData<Any> = notEnoughFacesSignal
    val notEnoughPhotosEvents: LiveData<Any> = notEnoughPhotosSignal
    val selectedCountEvents: LiveData<Int> = selectedCountSignal

    /**
     * Created once in init from remote-config options and closed in `onCleared`.
     */
    private val faceDetector: FaceDetector

    fun logExamplePhotosShown() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_EXAMPLE_PHOTOS_SHOWED)
    }

    /**
     * The loading flag is set here on the calling thread, since LiveData's value setter needs the
     * main thread; detection then runs on Default. Every path off the Default thread clears the
     * flag again through `withContext(Main)`.
     */
    fun onPhotosPick(mediaList: List<LocalMedia>) {
        mutableUiState.value = uiState.value?.copy(isLoading = true)

        viewModelScope.launch(Dispatchers.Default) {

            // Filter by face - keep only local media items where one face was detected
            val avatarUploadIncludeFacesList = checkPhotoIncludeFace(mediaList)

            // Example: quantity 10, 12 photos picked, 11 with one face, so it continues; with only
            // 8 it takes the else branch.
            val avatarNeedFacesPhotosQuantity = remoteConfigRepository.getAvatarPhotosQuantity()

            if (avatarUploadIncludeFacesList.size >= avatarNeedFacesPhotosQuantity) {
                // Continue post-processing

                if (remoteConfigRepository.isFaceCroppingEnabled()) {
                    // Crop faces flow
                    continueWithCropping(avatarUploadIncludeFacesList)
                } else {
                    // Skip cropping faces flow
                    continueWithoutCropping(avatarUploadIncludeFacesList)
                }

            } else {
                // Show message - no faces were detected on some photos
                // Keep only those photos where faces were detected

                val avatarUploadIncludeFacesListLocalMedia = avatarUploadIncludeFacesList.map { faceMediaItem -> faceMediaItem.media }

                // Filters the original list rather than using the mapped list, so pick order is
                // kept; matching relies on `LocalMedia` equality.
                val facesDetectedPhotosOnly = mediaList.filter { mediaItem -> avatarUploadIncludeFacesListLocalMedia.contains(mediaItem) }

                replaceSelectedMedia(facesDetectedPhotosOnly)

                // Example: 12 picked and 8 passed, so 4 is sent through `selectedCountSignal`.
                val noFacePhotoQuantity = mediaList.size - avatarUploadIncludeFacesList.size

                withContext(Dispatchers.Main) {

                    // Report how many photos were dropped
                    selectedCountSignal.value = noFacePhotoQuantity

                    mutableUiState.value = uiState.value?.copy(isLoading = false)
                }

            }

        }

    }


    fun onCroppingDecision() {
        dispatchCroppingDecision()
    }

    private fun dispatchCroppingDecision() {
        // Subscribers get the crop-flow event; everyone else gets the skip event.
        if (CroppingFeatureChecker.isSubscribed(application)) cropFlowSignal.call() else skipCroppingSignal.call()
    }

    private fun saveBitmapAsJpeg(bitmap: Bitmap, directory: File) {

        // Reads the cropping flag at save time, so quality follows the current remote value.
        val jpegQuality = if (remoteConfigRepository.isFaceCroppingEnabled()) RC_PARAM_AVATAR_JPEG_QUALITY_WITH_CROPPING else RC_PARAM_AVATAR_JPEG_QUALITY_NO_CROPPING

        try {
            // A UUID plus the time in milliseconds keeps names distinct. A write failure is only
            // logged, so fewer files than bitmaps may be saved and no event reports it.
            val imageName = "${UUID.randomUUID()}_${System.currentTimeMillis()}.jpeg"
            val dest = File("${directory.path}/$imageName")

            FileOutputStream(dest).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream)
            }

        } catch (e: Exception) {
            AppLogger.log(e.message ?: "")
        }
    }

    private fun saveAvatarPhotos(photoList: List<Bitmap>) {

        val directory = File(application.cacheDir, AVATAR_PHOTOS_CACHE_DIRECTORY)
        // `mkdir` creates only this last folder level, under the existing cache dir.
        if (!directory.exists()) directory.mkdir()

        photoList.forEach { bitmap -> saveBitmapAsJpeg(bitmap, directory) }

    }

    private fun replaceSelectedMedia(faceMediaList: List<LocalMedia>) {
        selectedMedia.clear()
        selectedMedia.addAll(faceMediaList)
    }

    /**
     * Returns null if any step fails: URI resolution, decoding, rotation or detection. A null
     * result drops the photo. The rotation passed to `InputImage` is 0 because `rotateIfNeeded`
     * has already turned the bitmap upright.
     */
    private suspend fun detectFace(media: LocalMedia): FaceMediaItem? {

        val mediaUri = resolvePhotoUri(media.path) ?: return null

        val bitmap = loadBitmap(mediaUri, application) ?: return null

        val resultBitmap = GalleryImageSaver.rotateIfNeeded(bitmap, application, mediaUri) ?: return null

        // Turns the ML Kit task into a suspend call; the success and failure listeners each resume
        // it once, never both.
        return suspendCoroutine { continuation ->
            faceDetector.process(InputImage.fromBitmap(resultBitmap, 0))
                .addOnSuccessListener { faces ->
                    // Leave only photos with one face detected
                    if (faces.size == 1) continuation.resume(FaceMediaItem(faces.first(), media, resultBitmap)) else continuation.resume(null)
                }
                .addOnFailureListener {
                    continuation.resume(null)
                }
        }
    }

    private suspend fun checkPhotoIncludeFace(photoList: List<LocalMedia>): List<FaceMediaItem> {
        val detectedFaces: List<FaceMediaItem?> = withContext(Dispatchers.Default) {
            // Starts one `async` per photo, so all detections run at once. `awaitAll` returns
            // results in input order, and an exception thrown in any of them fails the whole call.
            photoList.map { async { detectFace(it) } }.awaitAll()
        }
        return detectedFaces.filterNotNull()
    }

    fun clearCacheDir() {
        val cacheDir = File(application.cacheDir, AVATAR_PHOTOS_CACHE_DIRECTORY)
        // `listFiles` returns null when the folder does not exist, so nothing happens then; only
        // files directly inside are deleted.
        cacheDir.listFiles()?.forEach { it.delete() }
    }

    /**
     * A face whose crop comes back null is dropped, so the count can fall below the quantity even
     * after detection passed.
     */
    private suspend fun continueWithCropping(avatarUploadIncludeFacesList: List<FaceMediaItem>) {

        val avatarFacePhotos = mutableListOf<Bitmap>()

        avatarUploadIncludeFacesList.forEach { faceMediaItem ->

            val bitmap = FaceCropper.cropFace(faceMediaItem.face, faceMediaItem.bitmap)
            if (bitmap != null) avatarFacePhotos += bitmap

        }

        val avatarPhotosQuantity = remoteConfigRepository.getAvatarPhotosQuantity()

        // Clear avatar photos for memory
        avatarUploadIncludeFacesList.releaseAll()

        // Each crop is scaled to 512×512 before the unscaled crops are released.
        val filteredResult = resizeFaceBitmaps(avatarFacePhotos)

        // Clear avatarFacePhotos photos for memory
        avatarFacePhotos.releaseAll()

        // Fail status
        if (filteredResult.size < avatarPhotosQuantity) {

            withContext(Dispatchers.Main) {
                notEnoughPhotosSignal.call()
                mutableUiState.value = uiState.value?.copy(isLoading = false)
            }

            return
        }

        // Save cropped and filtered photos
        clearCacheDir()
        saveAvatarPhotos(filteredResult)

        withContext(Dispatchers.Main) {
            mutableUiState.value = uiState.value?.copy(isLoading = false)
            // Status success for cropping flow
            finishCroppingSignal.call()
        }

    }

    /**
     * Saves the full rotated bitmaps from detection. The count is checked again against a fresh
     * remote read of the quantity before anything is written.
     */
    private suspend fun continueWithoutCropping(avatarUploadIncludeFacesList: List<FaceMediaItem>) {

        val avatarPhotos = mutableListOf<Bitmap>()

        avatarUploadIncludeFacesList.forEach { faceMediaItem ->
            avatarPhotos.add(faceMediaItem.bitmap)
        }

        val avatarPhotosQuantity = remoteConfigRepository.getAvatarPhotosQuantity()

        // Fail status
        if (avatarPhotos.size < avatarPhotosQuantity) {

            withContext(Dispatchers.Main) {
                notEnoughPhotosSignal.call()
                mutableUiState.value = uiState.value?.copy(isLoading = false)
            }

            return
        }

        // Save selected photos
        clearCacheDir()
        saveAvatarPhotos(avatarPhotos)

        withContext(Dispatchers.Main) {

            mutableUiState.value = uiState.value?.copy(isLoading = false)

            // Status success for skipping cropping flow
            finishCroppingSignal.call()
        }


    }

    private fun resizeFaceBitmaps(faceFocusBitmapList: List<Bitmap>): List<Bitmap> {
        return faceFocusBitmapList.map { bitmap -> GalleryImageSaver.resize(bitmap, 512, 512) }
    }

    init {

        // Order matters here: the state must exist before `loadAvatarOptions` copies it. The copy
        // on a null value would leave the state null.
        val avatarUploadNeedFacesPhotosQuantity = remoteConfigRepository.getAvatarPhotosQuantity()
        val avatarWeight = remoteConfigRepository.getAvatarWeight()

        val initialUiState = AvatarPhotosUiState(
            avatarWeight = avatarWeight,
            targetAvatarPhotosQuantity = avatarUploadNeedFacesPhotosQuantity
        )

        mutableUiState.value = initialUiState

        loadAvatarOptions()

        // The minimum face size comes from remote config, so faces below it are not reported and
        // those photos drop out.
        val faceDetectionOptions = FaceDetectorOptions.Builder()
            .setPerformanceMode(2)
            .setLandmarkMode(2)
            .setMinFaceSize(remoteConfigRepository.getMinFaceSize())
            .build()

        faceDetector = FaceDetection.getClient(faceDetectionOptions)

    }

    private fun loadAvatarOptions() {
        val exampleImageList = ExamplePhotosProvider.getExampleImages()
        val exampleBubbleTextList = ExamplePhotosProvider.getExampleTexts()

        mutableUiState.value = uiState.value?.copy(
            examplePhotos = exampleImageList,
            exampleTexts = exampleBubbleTextList
        )
    }

    private fun resolvePhotoUri(mediaPath: String): Uri? {
        val uri = Uri.parse(mediaPath)
        // Content URIs are used as they are; any other path is treated as a file path and turned
        // into a URI by `FileUriProvider`.
        return if (uri.isContentUri()) uri else FileUriProvider.getUriForFile(File(mediaPath), application)
    }

    override fun onCleared() {
        // Releases the detector when the view model is destroyed; it is not used after this.
        faceDetector.close()
        super.onCleared()
    }

}
