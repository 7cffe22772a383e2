package ff

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import com.quasarix.ai.R
import gf.ImageFormat
import java.io.File

/** Saves pictures to the gallery: Pictures/<app name>, made known to the media scanner. */
object GalleryImageSaver {

    fun saveBitmap(bitmap: Bitmap, context: Context, format: ImageFormat): File {
        @Suppress("DEPRECATION")
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name))
        folder.mkdirs()
        val file = File(folder, "${System.currentTimeMillis()}.${format.extension}")
        file.outputStream().use { bitmap.compress(format.compressFormat, 100, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
        return file
    }
}
