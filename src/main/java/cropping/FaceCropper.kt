package cropping

import android.graphics.Bitmap
import com.google.mlkit.vision.face.Face

object FaceCropper {

    /** The square around [face], twice the face's larger side, kept inside [bitmap]; null when it does not fit. */
    fun cropFace(face: Face, bitmap: Bitmap): Bitmap? {
        val box = face.boundingBox
        val side = minOf(maxOf(box.width(), box.height()) * 2, bitmap.width, bitmap.height)
        if (side <= 0) return null
        val left = (box.centerX() - side / 2).coerceIn(0, bitmap.width - side)
        val top = (box.centerY() - side / 2).coerceIn(0, bitmap.height - side)
        return Bitmap.createBitmap(bitmap, left, top, side, side)
    }
}
