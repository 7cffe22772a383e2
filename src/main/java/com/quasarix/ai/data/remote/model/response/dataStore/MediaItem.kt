/*
 * Holds one media entry's image URL, video URL and title, each nullable.
 */
package com.quasarix.ai.data.remote.model.response.dataStore

data class MediaItem(
    val imageUrl: String?,
    val videoUrl: String?,
    val title: String?
)
