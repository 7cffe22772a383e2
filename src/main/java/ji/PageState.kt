/*
 * Immutable state of one page: its prompt, premium flag, optional image uri, a like that null
 * leaves unset, and load and rewarded-ad flags.
 */
package ji

import android.net.Uri

data class PageState(
    val prompt: String,
    val isPremium: Boolean,
    val uri: Uri? = null,
    val isLoaded: Boolean = false,
    val isLiked: Boolean? = null,
    val isRewardedAdShowing: Boolean = false
)
