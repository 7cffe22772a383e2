/*
 * Immutable state for choosing avatar styles; styles and status stay null until set, and the count
 * starts at zero.
 */
package pg

import com.quasarix.ai.data.remote.model.response.avatar.style.AvatarStyleResponse
import jf.ResourceStatus

data class AvatarStylesState(
    val maxSelectable: Int,
    val styles: List<AvatarStyleResponse>? = null,
    val status: ResourceStatus? = null,
    val selectedCount: Int = 0,
    val isLoading: Boolean = false
)
