/*
 * State of the packs screen: the loaded packs, the backend status (null when no status is set) and
 * whether a pull-to-refresh is running.
 */
package kh

import domain.AvatarPack
import jf.ResourceStatus

data class AvatarPackState(
    val packs: List<AvatarPack> = emptyList(),
    val status: ResourceStatus? = null,
    val isRefreshing: Boolean = false
)
