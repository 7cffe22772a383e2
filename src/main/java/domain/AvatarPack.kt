package domain

import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGenerateInfoResponse
import com.quasarix.ai.data.remote.model.response.avatar.task.AvatarTaskState

/** A user's avatar pack, as the packs screen shows it. */
data class AvatarPack(
    val id: Int,
    val coverImage: String?,
    val quantity: Int,
    val state: AvatarTaskState,
    val remainingDuration: Double,
    val paid: Boolean,
    val flow: AvatarFlowUsage?,
    val result: List<AvatarGenerateInfoResponse>?
)

/** The user flow a pack was made in, and whether that flow's purchase is used up by it. */
data class AvatarFlowUsage(val flowId: Int, val consume: Boolean)
