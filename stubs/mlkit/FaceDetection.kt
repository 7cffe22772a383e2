/*
 * Stands in for Google ML Kit face detection (com.google.mlkit:face-detection), which is not served
 * here and runs native code. Only the members the app calls. The detector finds no face in a picture
 * of one flat colour and otherwise one face: the bounds of the picture's non-background pixels (the
 * background being the colour of its top-left corner), when that box is at least the minimum face
 * size (a fraction of the picture's width); smaller, it finds none.
 */
package com.google.mlkit.vision.face

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

class Face(val boundingBox: Rect)

class FaceDetectorOptions private constructor(val minFaceSize: Float) {

    class Builder {
        private var minFaceSize = 0.1f

        fun setPerformanceMode(mode: Int) = this

        fun setLandmarkMode(mode: Int) = this

        fun setMinFaceSize(minFaceSize: Float) = apply { this.minFaceSize = minFaceSize }

        fun build() = FaceDetectorOptions(minFaceSize)
    }
}

class FaceDetector internal constructor(private val options: FaceDetectorOptions) {

    fun process(image: InputImage): Task<List<Face>> = Tasks.forResult(listOfNotNull(detect(image.bitmap)))

    /** Releases the detector; it holds nothing here. */
    fun close() = Unit

    private fun detect(bitmap: Bitmap): Face? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
        val background = pixels[0]
        var left = width
        var top = height
        var right = -1
        var bottom = -1
        for (y in 0 until height) for (x in 0 until width) {
            if (pixels[y * width + x] != background) {
                left = minOf(left, x)
                top = minOf(top, y)
                right = maxOf(right, x)
                bottom = maxOf(bottom, y)
            }
        }
        if (right < 0 || right - left + 1 < options.minFaceSize * width) return null
        return Face(Rect(left, top, right + 1, bottom + 1))
    }
}

object FaceDetection {
    fun getClient(options: FaceDetectorOptions) = FaceDetector(options)
}
