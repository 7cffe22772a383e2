/*
 * Immutable state of one pack's result screen.
 */
package avatarresult

import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGenerateResultResponse
import com.quasarix.ai.data.remote.model.response.avatar.task.AvatarTaskState
import jf.ResourceStatus

/**
 * Only `packIndex`, `packId` and `isPremium` are required. Everything else starts null, false,
 * zero or empty, and changes through `copy`.
 */
data class AvatarResultState(
    val packIndex: Int,
    val packId: Int,
    val isPremium: Boolean,
    val status: ResourceStatus? = null,
    val isGenerating: Boolean = false,
    val progress: Int = 0,
    val taskState: AvatarTaskState? = null,
    val titles: List<String?> = emptyList(),
    val result: AvatarGenerateResultResponse? = null
) {
    /** The first photo of each style of the pack. */
    fun getImages(): List<String>? = result?.result?.mapNotNull { it.photos?.firstOrNull()?.image }
}
