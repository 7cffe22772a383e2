/*
 * Photo selection state: a weight, the photo count needed, examples with text resources, chosen
 * photos.
 */
package uistate

import android.net.Uri

data class AvatarPhotosUiState(
    val avatarWeight: Int,
    val targetAvatarPhotosQuantity: Int,
    val isLoading: Boolean = false,
    val examplePhotos: List<Uri> = emptyList(),
    val exampleTexts: List<Int> = emptyList(),
    val selectedPhotos: List<Uri> = emptyList()
)
