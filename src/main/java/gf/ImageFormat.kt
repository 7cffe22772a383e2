/*
 * File extension and Bitmap compress format for each picture type.
 */
package gf

import android.graphics.Bitmap

enum class ImageFormat(val extension: String, val compressFormat: Bitmap.CompressFormat) {
    PNG("png", Bitmap.CompressFormat.PNG),
    JPEG("jpg", Bitmap.CompressFormat.JPEG)
}
