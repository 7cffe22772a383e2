/*
 * Gives a file URI for a file that exists, else null.
 */
package utils

import android.content.Context
import android.net.Uri
import java.io.File

object FileUriProvider {
    fun getUriForFile(file: File, context: Context): Uri? = if (file.exists()) Uri.fromFile(file) else null
}
