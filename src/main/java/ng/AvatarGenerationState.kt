/*
 * Holds the picked photo URIs, the styles (entries may be null) and the loading flag.
 */
package ng

import android.net.Uri
import fg.AvatarStyle

data class AvatarGenerationState(
    val pictures: List<Uri>,
    val styles: List<AvatarStyle?>,
    val isLoading: Boolean = false
)
