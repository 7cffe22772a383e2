/*
 * Builds an android.resource URI naming a raw resource by its numeric id in this package.
 */
package util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.annotation.RawRes

fun Context.getResourceUri(@RawRes id: Int): Uri =
    Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$id")
