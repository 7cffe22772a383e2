package ff

import android.content.Context
import android.graphics.Bitmap
import gf.ImageFormat
import java.io.File
import java.util.UUID

/** Writes the bitmap to a new file under the cache's shared/ folder, the folder the app's file provider serves. */
fun Bitmap.saveBitmapToFile(context: Context, imageFormat: ImageFormat): File {
    val folder = File(context.cacheDir, "shared").apply { mkdirs() }
    val file = File(folder, "${UUID.randomUUID()}.${imageFormat.extension}")
    file.outputStream().use { compress(imageFormat.compressFormat, 100, it) }
    return file
}
