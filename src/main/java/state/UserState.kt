package state

import jf.ResourceStatus

/** The feed's view of the user: premium, the user info's loading status, avatar pack count and whether one is generating. */
data class UserState(
    val premium: Boolean,
    val status: ResourceStatus? = null,
    val count: Int = 0,
    val taskInProgress: Boolean = false
)
