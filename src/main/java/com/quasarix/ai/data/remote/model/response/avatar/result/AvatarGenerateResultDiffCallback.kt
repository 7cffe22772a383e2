/*
 * Two rows count as the same item when their titles are equal, including two null titles. Contents
 * are equal only when the title and the photos both match.
 */
package com.quasarix.ai.data.remote.model.response.avatar.result

import androidx.recyclerview.widget.DiffUtil

class AvatarGenerateResultDiffCallback : DiffUtil.ItemCallback<AvatarGenerateInfoResponse>() {
    override fun areItemsTheSame(oldItem: AvatarGenerateInfoResponse, newItem: AvatarGenerateInfoResponse) =
        oldItem.title == newItem.title

    override fun areContentsTheSame(oldItem: AvatarGenerateInfoResponse, newItem: AvatarGenerateInfoResponse) =
        oldItem == newItem
}
