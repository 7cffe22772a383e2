/*
 * Writes bitmaps to the public Pictures folder and corrects orientation and size. rotateIfNeeded
 * reads the EXIF orientation from the source URI and rotates to match. resize scales to an exact
 * size. saveBitmap compresses to the chosen format and hands the file to the media scanner.
 */
package ff

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import androidx.exifinterface.media.ExifInterface
import com.quasarix.ai.R
import gf.ImageFormat
import java.io.File

/** Saves pictures to the gallery: Pictures/<app name>, made known to the media scanner. */
object GalleryImageSaver {

    fun saveBitmap(bitmap: Bitmap, context: Context, format: ImageFormat): File {
        @Suppress("DEPRECATION")
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name))
        folder.mkdirs()
        // The file is named after the current time in milliseconds plus the format's extension.
        val file = File(folder, "${System.currentTimeMillis()}.${format.extension}")
        file.outputStream().use { bitmap.compress(format.compressFormat, 100, it) }
        // Scanning makes the new file visible to gallery apps without waiting for a system rescan.
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
        return file
    }

    /** Turns [bitmap] upright by the EXIF orientation of the picture at [uri]; null when it cannot be read. */
    fun rotateIfNeeded(bitmap: Bitmap, context: Context, uri: Uri): Bitmap? {
        // Returns null if the stream cannot be opened (openInputStream gives null) or if reading
        // the EXIF data throws.
        val orientation = runCatching {
            context.contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
        }.getOrNull() ?: return null
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        // For example, ROTATE_90 on a 4000×3000 bitmap gives a 3000×4000 one rotated 90°
        // clockwise; filtering smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Scales to exactly width × height, so the aspect ratio changes if the arguments don't keep
     * it.
     */
    fun resize(bitmap: Bitmap, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
}
