/*
 * Wraps a PictureSelector selection model. Callers go create(activity), then openGallery(mode),
 * then chain setters that each return the same picker, and finish with forResult, which hands the
 * picked media to the listener.
 */
package photopicker

import android.app.Activity
import com.luck.picture.lib.basic.PictureSelectionModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/** The gallery picker (PictureSelector) as the avatar flows open it. */
class PhotoPicker private constructor(private val model: PictureSelectionModel) {

    /**
     * Gallery is the only way in, because the picker's constructor is private, so a model always
     * exists before any setter runs.
     */
    class Gallery internal constructor(private val activity: Activity) {
        /** [mode]: PictureSelector's SelectMimeType (1 = images). */
        fun openGallery(mode: Int) = PhotoPicker(PictureSelector.create(activity).openGallery(mode))
    }

    fun setCameraEnabled(enabled: Boolean) = apply { model.isDisplayCamera(enabled) }

    fun setImageEngine(engine: ImageEngine) = apply { model.setImageEngine(engine) }

    fun setMaxSelectNum(count: Int) = apply { model.setMaxSelectNum(count) }

    fun setMinSelectNum(count: Int) = apply { model.setMinSelectNum(count) }

    fun setSelectedData(media: List<LocalMedia>) = apply { model.setSelectedData(media) }

    fun forResult(listener: OnResultCallbackListener<LocalMedia>) = model.forResult(listener)

    companion object {
        fun create(activity: Activity) = Gallery(activity)
    }
}
