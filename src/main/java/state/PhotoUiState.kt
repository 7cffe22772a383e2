/*
 * Photo picker state: allowed photo count, loading flag, tip icons and titles, example and chosen
 * photos.
 */
package state

import android.net.Uri

data class PhotoUiState(
    val minPhotos: Int,
    val maxPhotos: Int,
    val isLoading: Boolean = false,
    val iconRes: List<Int> = emptyList(),
    val titleRes: List<Int> = emptyList(),
    val examplePhotos: List<Uri> = emptyList(),
    val selectedPhotos: List<Uri> = emptyList()
)
