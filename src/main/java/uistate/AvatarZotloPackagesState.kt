package uistate

import com.quasarix.ai.data.remote.model.request.zotlo.ZotloPackageResponse
import jf.ResourceStatus

/** The Zotlo packages screen: the three packages on sale and the chosen tab (its package is the one paid). */
data class AvatarZotloPackagesState(
    val pages: Int,
    val premium: Boolean,
    val isCreatingFormUrl: Boolean = false,
    val selectedTab: Int = 0,
    val status: ResourceStatus? = null,
    val packages: List<ZotloPackageResponse> = emptyList(),
    val errorMessage: String? = null
) {
    val selectedPackage get() = packages.getOrNull(selectedTab)
}
