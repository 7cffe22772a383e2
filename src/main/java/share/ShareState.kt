/*
 * Carries the URI of the item to share as one immutable value.
 */
package share

import android.net.Uri

data class ShareState(val uri: Uri)
