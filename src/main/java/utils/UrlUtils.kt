/*
 * Hands a URL to the system as a view intent; a missing handler throws.
 */
package utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object UrlUtils {

    /** Opens [url] in the browser. */
    fun open(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
