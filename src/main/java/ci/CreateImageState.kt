/*
 * Screen state. Both premium flags are required, and it starts loading with an empty prompt,
 * prompt index -1, no category and no styles.
 */
package ci

import jf.ResourceStatus

data class CreateImageState(
    val isPremium: Boolean,
    val isPremiumEnabled: Boolean,
    val status: ResourceStatus? = null,
    val isLoading: Boolean = true,
    val promptText: String = "",
    val promptIndex: Int = -1,
    val categoryId: Int? = null,
    val categoryIndex: Int = 0,
    val categoryCount: Int = 0,
    val styles: List<String> = emptyList()
)
